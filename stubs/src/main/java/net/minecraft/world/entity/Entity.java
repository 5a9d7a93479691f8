// Stand-in for Minecraft's Entity: identity, level, position, motion, rotation, ground and water state.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    protected final Random random = new Random();
    private final Level level;
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean onGround;
    public int tickCount;

    public Entity(Level level) {
        this.level = level;
    }

    public void tick() {
        tickCount++;
    }

    public Level level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Component getName() {
        return () -> getClass().getSimpleName();
    }

    public Vec3 position() {
        return position;
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0, 1.6, 0.0);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    /**
     * The movement the game knows of; a player's is what the host sets with its move command.
     */
    public Vec3 getKnownMovement() {
        return getDeltaMovement();
    }

    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    /**
     * The stand-in world's water fills everything from the ground up to the level's water height.
     */
    public boolean isInWater() {
        return position.y < level.waterHeight;
    }

    /**
     * An entity that has left its level, as the client's copy of an arrow the server no longer has.
     */
    public boolean isRemoved() {
        return !level.getAllEntities().contains(this);
    }
}
