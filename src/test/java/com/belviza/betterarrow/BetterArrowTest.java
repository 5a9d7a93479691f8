/*
 * Drives the mod end to end through one shared Host. start deletes the common config file and
 * builds the host while capturing standard error. reset restores default config values and an
 * empty, grounded world before each test. Tests change Config values and the trail game rule,
 * issue host console commands and tick the game, then check arrow motion, the synced trail mode,
 * trail counts and the vertices recorded in host.buffers.drawn. The host and the mod's config and
 * sync state are static, so every test relies on reset running first, and mode() ticks 40 times
 * after each rule change.
 */
package com.belviza.betterarrow;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belviza.betterarrow.network.ArrowTrailModePayload;
import com.belviza.betterarrow.network.ArrowTrailModeSync;

import host.Host;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the mod in the stand-in game, with its mixins applied by the Mixin agent.
 */
class BetterArrowTest {
    /**
     * Where Host.loadConfigs writes the mod's COMMON config, relative to the working directory;
     * deleting it makes the next load write a file of defaults.
     */
    private static final Path CONFIG_FILE = Path.of("config/betterarrow-common.toml");
    /**
     * Used as a key into host.buffers.drawn, so trail vertices are found only if the renderer
     * draws with a RenderType equal to this one.
     */
    private static final RenderType TRAIL = RenderType.entityTranslucent(net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png"));
    /**
     * Built once for the class because the host and the mod keep static state; every test shares
     * it and relies on reset for a clean start.
     */
    private static Host host;
    /**
     * Everything written to standard error while the host was built, searched by
     * modLoadsWithGameRuleConfigAndCommonSetup for the setup messages.
     */
    private static String startLog;

    @BeforeAll
    static void start() throws Exception {
        // Removing a leftover file means construction starts from defaults rather than from values
        // left by an earlier run.
        Files.deleteIfExists(CONFIG_FILE);
        // The host is assigned inside the lambda so that its whole construction, including the
        // mod's setup logging, happens while stderr is captured.
        startLog = capturingLog(() -> host = new Host());
    }

    /**
     * Default config from a fresh file, no arrows, the player still on the ground, no water, trail mode 0.
     */
    @BeforeEach
    void reset() throws Exception {
        // Earlier tests change Config values in memory with set(); deleting the file and reloading
        // writes and reads a default file, which puts every value back.
        Files.deleteIfExists(CONFIG_FILE);
        host.loadConfigs();
        // Only server arrows are removed here; their client copies go at the next tick, when
        // Host.tick drops client entities that have no matching server arrow.
        host.level.getAllEntities().removeIf(entity -> entity instanceof AbstractArrow);
        // Without a fifth word the move command puts the player on the ground, here with zero
        // movement.
        host.run("move", "0", "0", "0");
        // Undoes the water case of dragMultipliersRescaleAirAndWaterDrag.
        host.level.waterHeight = 0;
        mode(0);
    }

    /**
     * Like Runnable but allowed to throw, so capturingLog can wrap both the Host constructor and
     * mode().
     */
    interface Action {
        void run() throws Exception;
    }

    /**
     * Swaps System.err for an auto-flushing in-memory stream and restores the real stream in
     * finally, so a failing action still leaves stderr working; the log is returned only when the
     * action succeeds.
     */
    private static String capturingLog(Action action) throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return log.toString();
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.tick();
        }
    }

    /**
     * Sets the rule and waits out the broadcaster's 40-tick poll.
     */
    private static void mode(int mode) throws Exception {
        host.run("gamerule", "arrowTrailMode", String.valueOf(mode));
        tick(40);
    }

    /**
     * Host.tick clears drawn before each frame, so this holds only the last tick's frame, and it
     * is an empty list when the type was not drawn.
     */
    private static List<MultiBufferSource.Vertex> drawn(RenderType type) {
        return host.buffers.drawn.getOrDefault(type, List.of());
    }

    /**
     * Pitch 0 and yaw 0 at the bow power of 3.0 give motion (0, 0, 3) when spread is off.
     */
    private static AbstractArrow playerArrow() {
        return host.bow(host.player, 0, 0);
    }

    /**
     * Compares the distance between the two vectors against 1e-6; the message is built only on
     * failure.
     */
    private static void assertVec(Vec3 expected, Vec3 actual) {
        assertEquals(0.0, expected.distanceTo(actual), 1.0e-6, () -> expected + " != " + actual);
    }

    @Test
    void modLoadsWithGameRuleConfigAndCommonSetup() {
        assertNotNull(ModGameRules.RULE_ARROW_TRAIL_MODE);
        assertEquals(0, host.client.level.getGameRules().getInt(ModGameRules.RULE_ARROW_TRAIL_MODE));
        assertSame(Config.SPEC, host.container.configs.get(ModConfig.Type.COMMON));
        assertTrue(startLog.contains("BetterArrow: Client setup complete"), startLog);
        assertTrue(startLog.contains("BetterArrow: Common setup complete"), startLog);
        assertTrue(startLog.contains("Arrow gravity multiplier set to 1.0"), startLog);
    }

    @Test
    void configFileIsWrittenReadAndCorrected() throws Exception {
        // reset has just written this file from defaults.
        String written = Files.readString(CONFIG_FILE);
        assertTrue(written.contains("#The multiplier for arrow gravity\n") && written.contains("gravityMultiplier = 1.0\n"), written);
        // Two valid edits and three invalid ones: 2.5 and SCIFI are expected to be kept, while
        // gravity 10.5, a lifetime of 0 and a string for a boolean fall back to their defaults and
        // the corrected gravity is written back to the file.
        Files.writeString(CONFIG_FILE, written.replace("velocityMultiplier = 1.0", "velocityMultiplier = 2.5")
                .replace("trailStyle = \"SIMPLE\"", "trailStyle = \"SCIFI\"")
                .replace("gravityMultiplier = 1.0", "gravityMultiplier = 10.5")
                .replace("trailLifetimeTicks = 60", "trailLifetimeTicks = 0")
                .replace("debugMode = false", "debugMode = \"yes\""));
        host.loadConfigs();
        assertEquals(2.5, Config.VELOCITY_MULTIPLIER.get());
        assertEquals(Config.TrailStyle.SCIFI, Config.TRAIL_STYLE.get());
        assertEquals(1.0, Config.GRAVITY_MULTIPLIER.get());
        assertEquals(60, Config.TRAIL_LIFETIME_TICKS.get());
        assertFalse(Config.DEBUG_MODE.get());
        assertTrue(Files.readString(CONFIG_FILE).contains("gravityMultiplier = 1.0\n"));
    }

    @Test
    void configScreenListsEveryEntry() throws Exception {
        // A changed value shows that the screen prints current values rather than defaults; one
        // printed line is expected per spec entry.
        Config.TRAIL_HALF_WIDTH.set(0.1);
        List<String> lines = host.run("config").lines().toList();
        assertEquals(Config.SPEC.values.size(), lines.size());
        assertTrue(lines.contains("trailHalfWidth = 0.1"), lines::toString);
        assertTrue(lines.contains("trailStyle = SIMPLE"), lines::toString);
    }

    @Test
    void initialSpeedScalesPlayerArrowsOnly() {
        // With spread off, the player's arrow speed is exactly 3.0 × 2.0 = 6.0. The mob's arrow is
        // expected to stay near the bow power of 3, within 0.2 because its spread is left in.
        Config.INACCURACY_MULTIPLIER.set(0.0);
        Config.INITIAL_SPEED_MULTIPLIER.set(2.0);
        assertEquals(6.0, playerArrow().getDeltaMovement().length(), 1.0e-9);
        assertEquals(3.0, host.bow(host.mob, 0, 0).getDeltaMovement().length(), 0.2);
    }

    @Test
    void noSpreadShootsAlongTheAimButMobsKeepTheirs() {
        Config.INACCURACY_MULTIPLIER.set(0.0);
        // The player's motion must be exactly the aim direction times 3.0. The mob's shot must
        // differ from it by more than 1e-6, which shows that its random spread is kept.
        assertVec(Vec3.directionFromRotation(-10, 30).scale(3.0), host.bow(host.player, -10, 30).getDeltaMovement());
        assertNotEquals(0.0, host.bow(host.mob, -10, 30).getDeltaMovement().distanceTo(Vec3.directionFromRotation(-10, 30).scale(3.0)), 1.0e-6);
    }

    @Test
    void bowAddsScaledKnownMovementWithYOnlyWhenAirborne() throws Exception {
        Config.INACCURACY_MULTIPLIER.set(0.0);
        // Each case gives the velocity multiplier, ground or air, and the movement added to the
        // base (0, 0, 3). Multiplier 2 with movement (0.2, 0.1, -0.3) in the air gives (0.4, 0.2,
        // 2.4); on the ground the Y part is dropped, giving (0.4, 0, 2.4).
        Object[][] cases = {{0.0, "ground", new Vec3(0, 0, 0)}, {1.0, "ground", new Vec3(0.2, 0, -0.3)},
                {2.0, "ground", new Vec3(0.4, 0, -0.6)}, {2.0, "air", new Vec3(0.4, 0.2, -0.6)}};
        for (Object[] c : cases) {
            Config.VELOCITY_MULTIPLIER.set((Double) c[0]);
            host.run("move", "0.2", "0.1", "-0.3", (String) c[1]);
            assertVec(new Vec3(0, 0, 3).add((Vec3) c[2]), playerArrow().getDeltaMovement());
        }
    }

    @Test
    void crossbowAddsScaledKnownMovement() throws Exception {
        Config.INACCURACY_MULTIPLIER.set(0.0);
        host.run("move", "0.2", "0.1", "-0.3", "air");
        Config.VELOCITY_MULTIPLIER.set(2.0);
        // The crossbow power is 3.15, so multiplier 2 while airborne adds (0.4, 0.2, -0.6) for a
        // total of (0.4, 0.2, 2.55); multiplier 0 leaves the plain (0, 0, 3.15).
        assertVec(new Vec3(0.4, 0.2, 3.15 - 0.6), host.crossbow(0, 0).getDeltaMovement());
        Config.VELOCITY_MULTIPLIER.set(0.0);
        assertVec(new Vec3(0, 0, 3.15), host.crossbow(0, 0).getDeltaMovement());
    }

    @Test
    void gravityMultiplierScalesTheFall() {
        Config.INACCURACY_MULTIPLIER.set(0.0);
        for (double multiplier : new double[] {0.0, 2.0}) {
            Config.GRAVITY_MULTIPLIER.set(multiplier);
            // A pitch of -10 gives a nonzero starting Y motion, so the check covers drag on Y as
            // well as gravity.
            AbstractArrow arrow = host.bow(host.player, -10, 0);
            double vy = arrow.getDeltaMovement().y;
            tick(1);
            // One tick keeps the vanilla drag of 0.99 on Y and scales only the 0.05 gravity:
            // multiplier 2 takes 0.1 off, and multiplier 0 takes nothing.
            assertEquals(vy * 0.99 - 0.05 * multiplier, arrow.getDeltaMovement().y, 1.0e-9);
        }
    }

    @Test
    void dragMultipliersRescaleAirAndWaterDrag() {
        Config.INACCURACY_MULTIPLIER.set(0.0);
        // {air multiplier, fluid multiplier, water height, vanilla drag, expected ratio}
        double[][] cases = {{0.5, 1.0, 0.0, 0.99, 0.5}, {2.0, 1.0, 0.0, 0.99, 0.999999 / 0.99}, {1.0, 1.5, 10.0, 0.6, 1.5}};
        // In the second case the expected combined drag is 0.99 × ratio = 0.999999 rather than
        // 0.99 × 2 = 1.98, so the arrow does not speed up. In the third case water up to y 10 is
        // meant to cover the arrow, and the vanilla drag of 0.6 times 1.5 gives 0.9.
        for (double[] c : cases) {
            Config.AIR_DRAG_MULTIPLIER.set(c[0]);
            Config.FLUID_DRAG_MULTIPLIER.set(c[1]);
            host.level.waterHeight = c[2];
            AbstractArrow arrow = playerArrow();
            // Vanilla's next motion: drag on the whole velocity, then 0.05 taken off Y; the mod is
            // expected to scale this result by the ratio.
            Vec3 vanilla = arrow.getDeltaMovement().scale(c[3]).add(0, -0.05, 0);
            tick(1);
            assertVec(vanilla.scale(c[4]), arrow.getDeltaMovement());
        }
        // An anonymous subclass whose initializer sets inGround; with air drag 2.0 its motion must
        // stay (0.5, 0, 0), so drag scaling is expected to leave lodged arrows alone.
        AbstractArrow lodged = new AbstractArrow(host.level) {{
            inGround = true;
        }};
        lodged.setDeltaMovement(0.5, 0, 0);
        host.level.addFreshEntity(lodged);
        Config.AIR_DRAG_MULTIPLIER.set(2.0);
        host.level.waterHeight = 0;
        tick(1);
        assertVec(new Vec3(0.5, 0, 0), lodged.getDeltaMovement());
    }

    @Test
    void gameRuleCommandSetsTheServersRule() throws Exception {
        // Checked at once, with no tick, because the command writes the server's rule directly.
        host.run("gamerule", "arrowTrailMode", "2");
        assertEquals(2, host.level.getGameRules().getInt(ModGameRules.RULE_ARROW_TRAIL_MODE));
    }

    @Test
    void trailModeReachesTheClientOnLoginAndChangeOnly() throws Exception {
        host.run("gamerule", "arrowTrailMode", "1");
        // The login event is expected to send the current rule to that player at once, before any
        // poll.
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        assertEquals(1, ArrowTrailModeSync.get());
        // The players already in the level get the change that came before the login at the next poll.
        ArrowTrailModeSync.set(0);
        tick(40);
        assertEquals(1, ArrowTrailModeSync.get());
        mode(2);
        assertEquals(2, ArrowTrailModeSync.get());
        // A local value of 7 survives the next poll because the rule itself did not change, so
        // nothing new is sent.
        ArrowTrailModeSync.set(7);
        tick(40);
        assertEquals(7, ArrowTrailModeSync.get());
    }

    @Test
    void payloadCodecRoundTripsVarInts() {
        // Var-ints carry 7 bits per byte: 1 fits in one byte, while 300 needs 9 bits and so two
        // bytes.
        for (int mode : new int[] {1, 300}) {
            ByteBuf buffer = Unpooled.buffer();
            ArrowTrailModePayload.STREAM_CODEC.encode(buffer, new ArrowTrailModePayload(mode));
            assertEquals(mode < 128 ? 1 : 2, buffer.readableBytes());
            assertEquals(mode, ArrowTrailModePayload.STREAM_CODEC.decode(buffer).mode());
        }
    }

    @Test
    void modeOneTrailsThePlayersArrowsAndModeTwoAll() throws Exception {
        // Mode 1 is expected to trail only the player's arrow and mode 2 both arrows, so the trail
        // count equals the mode.
        for (int mode : new int[] {1, 2}) {
            mode(mode);
            playerArrow();
            host.bow(host.mob, 0, 0);
            tick(3);
            assertEquals(mode, host.trailCount());
            assertFalse(drawn(TRAIL).isEmpty());
            host.level.getAllEntities().removeIf(entity -> entity instanceof AbstractArrow);
        }
        // After switching to 0 and its 40 ticks, no trails remain and nothing at all is drawn.
        mode(0);
        assertEquals(0, host.trailCount());
        assertTrue(host.buffers.drawn.isEmpty());
    }

    @Test
    void trailStyleWidthFadeAndEnd() throws Exception {
        Config.TRAIL_LIFETIME_TICKS.set(30);
        mode(1);
        AbstractArrow arrow = playerArrow();
        // Ticks until the arrow lands, so that the trail is expected to stop growing and the quad
        // count stays fixed for the style comparison.
        while (!arrow.onGround()) {
            tick(1);
        }
        int quads = drawn(TRAIL).size();
        assertTrue(drawn(TRAIL).stream().allMatch(v -> v.color[0] == 255 && v.color[1] == 255 && v.color[2] == 255));
        assertEquals(0.08, drawn(TRAIL).get(0).position.distance(drawn(TRAIL).get(1).position), 1.0e-4);
        Config.TRAIL_STYLE.set(Config.TrailStyle.SCIFI);
        tick(1);
        // The SCIFI style is expected to draw twice as many vertices for the same trail, coloured
        // with blue strongest and red weakest.
        assertEquals(2 * quads, drawn(TRAIL).size());
        assertTrue(drawn(TRAIL).stream().allMatch(v -> v.color[0] < v.color[1] && v.color[1] < v.color[2]));
        int alpha = drawn(TRAIL).get(0).color[3];
        // Alpha is expected to fall as the trail ages.
        tick(8);
        assertEquals(1, host.trailCount());
        assertTrue(drawn(TRAIL).get(0).color[3] < alpha);
        tick(2);
        assertEquals(0, host.trailCount());
        assertTrue(drawn(TRAIL).isEmpty());
    }

    @Test
    void debugModeLogsTheModeAndDrawsTheRedLine() throws Exception {
        Config.DEBUG_MODE.set(true);
        // localRule stays 0 because Host changes only the server's rule, never the client level's.
        String log = capturingLog(() -> mode(1));
        assertTrue(log.contains("Trail debug: localRule=0, synced=1, usingMode=1"), log);
        List<MultiBufferSource.Vertex> line = drawn(RenderType.lines());
        // RenderType.lines takes two vertices per segment, so a size of 2 is exactly one line.
        assertEquals(2, line.size());
        assertEquals(List.of(255, 0, 0, 255), List.of(line.get(0).color[0], line.get(0).color[1], line.get(0).color[2], line.get(0).color[3]));
    }
}
