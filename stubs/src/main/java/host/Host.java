// Stand-in for FML's mod loader and for the game: a client with its integrated server, run from a console.
package host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import com.belviza.betterarrow.network.ArrowTrailModeSync;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.level.GameRules;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Needs the Mixin agent (host.MixinAgent) in place; a JVM holds one host, since the mod's state is static.
 */
public class Host {
    public final IEventBus modBus = BusBuilder.builder().build();
    public final ModContainer container;
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player = new ServerPlayer(level);
    public final LivingEntity mob = new LivingEntity(level);
    public final Minecraft client = Minecraft.getInstance();
    public final MultiBufferSource.BufferSource buffers = client.renderBuffers().bufferSource();
    private final CrossbowItem crossbow = new CrossbowItem();

    /**
     * Loads the mod as FML does, then starts the game: the client, and the server that the player joins.
     */
    public Host() throws Exception {
        URL modsToml = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml");
        Config mods = TomlFormat.instance().createParser().parse(modsToml);
        String modId = mods.<List<Config>>get("mods").get(0).get("modId");
        container = new ModContainer(modId);
        // Classes are loaded here, without being initialized, to read their annotations; FML finds
        // @Mod and @EventBusSubscriber from scan data without loading the classes.
        for (Class<?> type : modClasses(Path.of(modsToml.toURI()).getParent().getParent())) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId) && Arrays.asList(mod.dist()).contains(Dist.CLIENT)) {
                Constructor<?> constructor = type.getConstructors()[0];
                constructor.newInstance(Arrays.stream(constructor.getParameterTypes())
                        .map(parameter -> parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : Dist.CLIENT).toArray());
            }
            // Unlike FML, which skips subscribers whose value() leaves out the running dist, this
            // registers every subscriber of the mod whatever its dist.
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(modId)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        loadConfigs();
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());

        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level);
        player.setOnGround(true);
        level.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /**
     * The classes under the mod's root, in name order, leaving out the mixin packages: a mixin class
     * must never be loaded directly.
     */
    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                if (MixinAgent.mixinPackages.stream().noneMatch(name::startsWith)) {
                    classes.add(Class.forName(name, false, ClassLoader.getSystemClassLoader()));
                }
            }
        }
        return classes;
    }

    /**
     * Loads each registered config from config/{modId}-{type}.toml, writing the file when it is missing.
     */
    public void loadConfigs() throws IOException {
        // Every config type is read from config/ here; FML loads SERVER configs per world from the
        // world's serverconfig folder instead.
        for (var config : container.configs.entrySet()) {
            config.getValue().load(Path.of("config", container.getModId() + "-" + config.getKey().name().toLowerCase(Locale.ROOT) + ".toml"));
        }
    }

    /**
     * One game tick: the server ticks, the client's arrows follow the server's, then the client ticks and draws a frame.
     */
    public void tick() {
        // Client arrows are copied straight from the server's entities rather than spawned and
        // moved by network packets. Any client entity not matched to a server arrow is removed
        // below.
        server.tickServer();
        ClientLevel clientLevel = client.level;
        clientLevel.setGameTime(level.getGameTime());
        Map<UUID, Entity> copies = clientLevel.getAllEntities().stream().collect(Collectors.toMap(Entity::getUUID, entity -> entity));
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof AbstractArrow arrow) {
                Entity copy = copies.remove(arrow.getUUID());
                if (copy == null) {
                    AbstractArrow arrowCopy = new AbstractArrow(clientLevel);
                    arrowCopy.setUUID(arrow.getUUID());
                    arrowCopy.setOwner(arrow.getOwner() == player ? client.player : null);
                    clientLevel.addFreshEntity(arrowCopy);
                    copy = arrowCopy;
                }
                copy.setPos(arrow.position());
                copy.setDeltaMovement(arrow.getDeltaMovement());
                copy.setOnGround(arrow.onGround());
            }
        }
        clientLevel.getAllEntities().removeAll(copies.values());

        // Only ClientTickEvent.Post is fired; the game also fires ClientTickEvent.Pre before each
        // client tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        buffers.drawn.clear();
        PoseStack poseStack = new PoseStack();
        Camera camera = new Camera(client.player.getEyePosition());
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera, runsNormally -> 0.0f));
        }
        buffers.endBatch();
    }

    public AbstractArrow bow(LivingEntity shooter, float pitch, float yaw) {
        AbstractArrow arrow = arrow(shooter);
        arrow.shootFromRotation(shooter, pitch, yaw, 0.0f, 3.0f, 1.0f);
        return arrow;
    }

    public AbstractArrow crossbow(float pitch, float yaw) {
        AbstractArrow arrow = arrow(player);
        player.setRot(yaw, pitch);
        crossbow.shootProjectile(player, arrow, 0, 3.15f, 1.0f, 0.0f, null);
        return arrow;
    }

    private AbstractArrow arrow(LivingEntity shooter) {
        AbstractArrow arrow = new AbstractArrow(level);
        arrow.setOwner(shooter);
        arrow.setPos(shooter.getEyePosition());
        level.addFreshEntity(arrow);
        return arrow;
    }

    /**
     * The trails the renderer keeps; it has no accessor, so the host reads its field.
     */
    public int trailCount() throws ReflectiveOperationException {
        Field trails = Class.forName("com.belviza.betterarrow.client.ArrowTrailRenderer").getDeclaredField("TRAILS");
        trails.setAccessible(true);
        return ((Map<?, ?>) trails.get(null)).size();
    }

    /**
     * Runs one console command and gives what it prints.
     */
    public String run(String... words) throws Exception {
        switch (words[0]) {
            case "gamerule" -> {
                ((GameRules.IntegerValue) server.getGameRules().getRule(GameRules.KEYS.get(words[1]))).set(Integer.parseInt(words[2]));
                return words[1] + " = " + words[2];
            }
            case "move" -> {
                player.setDeltaMovement(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                player.setOnGround(words.length < 5 || !words[4].equals("air"));
                return "known movement " + player.getKnownMovement() + (player.onGround() ? " on the ground" : " airborne");
            }
            case "bow", "mob", "crossbow" -> {
                float pitch = Float.parseFloat(words[1]);
                float yaw = Float.parseFloat(words[2]);
                AbstractArrow arrow = words[0].equals("crossbow") ? crossbow(pitch, yaw) : bow(words[0].equals("mob") ? mob : player, pitch, yaw);
                return "arrow shot, motion " + arrow.getDeltaMovement() + ", speed " + String.format("%.4f", arrow.getDeltaMovement().length());
            }
            case "water" -> {
                level.waterHeight = Double.parseDouble(words[1]);
                return "water up to y = " + level.waterHeight;
            }
            case "tick" -> {
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    tick();
                }
                StringJoiner out = new StringJoiner("\n");
                for (Entity entity : level.getAllEntities()) {
                    if (entity instanceof AbstractArrow arrow) {
                        out.add("arrow of " + (arrow.getOwner() == player ? "player" : "mob") + " at " + arrow.position() + " motion " + arrow.getDeltaMovement()
                                + " onGround=" + arrow.onGround() + " inWater=" + arrow.isInWater());
                    }
                }
                out.add("client: synced trail mode " + ArrowTrailModeSync.get() + ", trails " + trailCount());
                buffers.drawn.forEach((type, vertices) -> out.add("  drew " + vertices.size() / type.verticesPerShape() + " x " + type.name()
                        + ", first colour " + Arrays.toString(vertices.get(0).color)));
                return out.toString();
            }
            case "config" -> {
                return String.join("\n", container.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(container, null).lines());
            }
            default -> {
                return "commands: gamerule arrowTrailMode N | move X Y Z [air] | bow PITCH YAW | crossbow PITCH YAW | mob PITCH YAW | water H | tick N | config | quit";
            }
        }
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("BetterArrow stand-in game: type a command, 'help' lists them");
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) {
                try {
                    System.out.println(host.run(line.trim().split("\\s+")));
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
    }
}
