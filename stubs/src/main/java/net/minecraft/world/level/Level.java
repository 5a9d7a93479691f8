// Stand-in for Minecraft's Level: a flat world with ground at y = 0, optional water above it, its entities and time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    private final boolean clientSide;
    private final GameRules gameRules;
    private final List<Entity> entities = new ArrayList<>();
    private long gameTime;
    /**
     * Water fills the world from the ground up to this height; 0 means none.
     */
    public double waterHeight;

    protected Level(boolean clientSide, GameRules gameRules) {
        this.clientSide = clientSide;
        this.gameRules = gameRules;
    }

    public boolean isClientSide() {
        return clientSide;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> getAllEntities() {
        return entities;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(entity -> box.contains(entity.position()) && filter.test(entity)).toList();
    }

    /**
     * Advances the time and ticks every entity.
     */
    public void tick() {
        gameTime++;
        List.copyOf(entities).forEach(Entity::tick);
    }
}
