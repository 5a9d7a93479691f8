/*
 * Records client-side position histories for nearby arrows on each client tick and draws them
 * after particles as camera-facing translucent ribbons. onClientTick chooses a trail mode: the
 * synced value if it is positive, otherwise the game rule. It filters arrows within 256 blocks of
 * the local player, appends samples to the shared TRAILS map keyed by arrow UUID, and prunes
 * finished or unseen trails. onRenderLevelStage reads the same map and hands each trail with at
 * least two samples to drawTrailRibbon. drawTrailRibbon emits one or two layers through
 * renderRibbonLayer, so nothing is drawn until the tick handler has filled TRAILS.
 */
package com.belviza.betterarrow.client;

import com.belviza.betterarrow.BetterArrow;
import com.belviza.betterarrow.Config;
import com.belviza.betterarrow.ModGameRules;
import com.belviza.betterarrow.network.ArrowTrailModeSync;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Static-only holder: the private constructor blocks instances and all state lives in static
 * fields.
 */
public final class ArrowTrailRenderer {
    private ArrowTrailRenderer() {
    }

    /**
     * Per-trail sample cap; pushPoint drops the oldest samples past it, so at one sample per tick
     * a trail spans at most the last 140 ticks of flight.
     */
    private static final int MAX_POINTS = 140;
    /**
     * Half-size of the axis-aligned query box around the player, so the box is 512 blocks per side
     * and its corners reach farther than 256.
     */
    private static final double TRACK_RADIUS = 256.0;

    /**
     * A plain white texture lets the per-vertex colour and alpha alone decide how the ribbon
     * looks.
     */
    private static final ResourceLocation WHITE_TEX = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/misc/white.png");
    private static final RenderType TRAIL_TYPE = RenderType.entityTranslucent(WHITE_TEX);

    /**
     * Keyed by arrow UUID and shared by the tick and render handlers; cleared whenever there is no
     * level or player, or trails are disabled.
     */
    private static final Map<UUID, Trail> TRAILS = new HashMap<>();

    /**
     * Position plus the game tick it was recorded at; the tick drives age-based fading.
     */
    private record Sample(Vec3 pos, long tick) {
    }

    /**
     * ended flips once, when the arrow is first seen removed or on the ground, and endTick stores
     * that time; lastSeenTick moves each tick the arrow is found and tracked.
     */
    private static final class Trail {
        final Deque<Sample> points = new ArrayDeque<>(MAX_POINTS);
        boolean ended;
        long endTick;
        long lastSeenTick;
    }


    /**
     * Keeps the debug line from being logged twice when several client ticks see the same game
     * time.
     */
    private static long lastDebugLogTick = -1;

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;

        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            TRAILS.clear();
            return;
        }

        // Example: synced 0 with rule 2 gives mode 2; synced 1 gives mode 1 whatever the rule
        // says.
        int localRule = level.getGameRules().getInt(ModGameRules.RULE_ARROW_TRAIL_MODE);
        int synced = ArrowTrailModeSync.get();
        // Prefer the server-synced value when present.
        int mode = synced > 0 ? synced : localRule;
        if (mode <= 0) {
            TRAILS.clear();
            return;
        }

        // Periodic debug log to verify sync + mode decisions.
        if (Config.DEBUG_MODE.get()) {
            long now = level.getGameTime();
            // Logs at most once every 40 game ticks while debug mode is on.
            if (lastDebugLogTick != now && (now % 40L) == 0L) {
                lastDebugLogTick = now;
                BetterArrow.LOGGER.info("[BetterArrow] Trail debug: localRule={}, synced={}, usingMode={}, trails={} ",
                        localRule, synced, mode, TRAILS.size());
            }
        }

        Vec3 center = player.position();
        AABB box = new AABB(center, center).inflate(TRACK_RADIUS);
        // The predicate accepts every arrow; ownership filtering happens in shouldTrack.
        List<AbstractArrow> arrows = level.getEntitiesOfClass(AbstractArrow.class, box, a -> true);

        long gameTime = level.getGameTime();

        for (AbstractArrow arrow : arrows) {
            if (!shouldTrack(mode, player, arrow)) {
                continue;
            }

            UUID id = arrow.getUUID();
            // The first sighting of an arrow creates its empty trail.
            Trail trail = TRAILS.computeIfAbsent(id, k -> new Trail());
            trail.lastSeenTick = level.getGameTime();

            // A flying arrow adds a point each tick. The first tick it is removed or grounded
            // marks the trail ended and records its final position once, and later ticks add
            // nothing.
            if (!arrow.isRemoved() && !arrow.onGround()) {
                pushPoint(trail, arrow.position(), gameTime);
            } else if (!trail.ended) {
                trail.ended = true;
                trail.endTick = level.getGameTime();
                pushPoint(trail, arrow.position(), gameTime);
            }
        }

        long now = level.getGameTime();
        Iterator<Map.Entry<UUID, Trail>> it = TRAILS.entrySet().iterator();
        while (it.hasNext()) {
            Trail trail = it.next().getValue();
            if (trail.ended) {
                // A third of the lifetime, clamped to 1..20 by integer division: 30 gives 10, 90
                // gives 20, and 2 gives 1.
                int keepAfterEnd = Math.min(20, Math.max(1, Config.TRAIL_LIFETIME_TICKS.get() / 3));
                // Example: endTick 100 with keepAfterEnd 10 removes the trail at tick 111, after
                // the render fade has reached zero.
                if (now - trail.endTick > keepAfterEnd) {
                    it.remove();
                }
            } else if (now - trail.lastSeenTick > 40) {
                it.remove();
            }
        }
    }

    /**
     * Draws every stored trail once per frame, at the after-particles stage only.
     */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        LocalPlayer player = mc.player;
        if (level == null || player == null) {
            return;
        }

        int localRule = level.getGameRules().getInt(ModGameRules.RULE_ARROW_TRAIL_MODE);
        int synced = ArrowTrailModeSync.get();
        int mode = synced > 0 ? synced : localRule;
        if (mode <= 0) {
            return;
        }

        // Fraction of the current tick, used to smooth fading and animation between ticks.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().getPosition();

        MultiBufferSource.BufferSource bufferSource = mc.renderBuffers().bufferSource();
        // One translucent buffer is fetched and shared by all trails and layers.
        VertexConsumer ribbon = bufferSource.getBuffer(TRAIL_TYPE);

        // Debug visualization: LINES requires POSITION_COLOR_NORMAL.
        if (Config.DEBUG_MODE.get()) {
            // Debug marker: a short red line, 1.5 long along Z, from the pose origin.
            VertexConsumer dbg = bufferSource.getBuffer(RenderType.lines());
            poseStack.pushPose();
            dbg.addVertex(poseStack.last().pose(), 0f, 0f, 0f)
                    .setColor(255, 0, 0, 255)
                    .setNormal(poseStack.last(), 0f, 1f, 0f);
            dbg.addVertex(poseStack.last().pose(), 0f, 0f, 1.5f)
                    .setColor(255, 0, 0, 255)
                    .setNormal(poseStack.last(), 0f, 1f, 0f);
            poseStack.popPose();
        }

        // The push/pop pair keeps the camera translation local to the trail drawing.
        poseStack.pushPose();

        // Only apply the camera translation when the incoming PoseStack doesn't already carry it.
        Matrix4f mat = poseStack.last().pose();
        // m30..m32 are the translation part of the JOML pose matrix. If they already equal minus
        // the camera position within 0.01, for example (-100,-64,20) for a camera at (100,64,-20),
        // the stack is camera-relative and is not translated again.
        float tx = mat.m30();
        float ty = mat.m31();
        float tz = mat.m32();
        boolean alreadyCameraTranslated =
                Mth.abs(tx + (float) cam.x) < 1.0e-2f
                        && Mth.abs(ty + (float) cam.y) < 1.0e-2f
                        && Mth.abs(tz + (float) cam.z) < 1.0e-2f;
        if (!alreadyCameraTranslated) {
            poseStack.translate(-cam.x, -cam.y, -cam.z);
        }

        for (Map.Entry<UUID, Trail> entry : TRAILS.entrySet()) {
            Trail trail = entry.getValue();
            // A single sample cannot form a segment.
            if (trail.points.size() < 2) {
                continue;
            }

            drawTrailRibbon(ribbon, poseStack, level, cam, partial, trail);
        }

        poseStack.popPose();
        // Flushes the buffered vertices so the ribbons are drawn in this stage.
        bufferSource.endBatch();
    }

    /**
     * Mode 2 tracks all arrows, mode 1 only arrows whose owner is the local player instance, and
     * any other mode none.
     */
    private static boolean shouldTrack(int mode, Player localPlayer, AbstractArrow arrow) {
        if (mode == 2) {
            return true;
        }
        if (mode == 1) {
            return arrow.getOwner() == localPlayer;
        }
        return false;
    }

    private static void pushPoint(Trail trail, Vec3 pos, long tick) {
        // Points closer than 0.02 blocks (0.0004 squared) to the last one are skipped, so an arrow
        // that stops moving does not fill the deque with duplicates.
        Sample last = trail.points.peekLast();
        if (last != null && last.pos.distanceToSqr(pos) < 0.0004) {
            return;
        }

        trail.points.addLast(new Sample(pos, tick));
        while (trail.points.size() > MAX_POINTS) {
            trail.points.removeFirst();
        }
    }

    private static void drawTrailRibbon(
            VertexConsumer vc,
            PoseStack poseStack,
            ClientLevel level,
            Vec3 camPos,
            float partial,
            Trail trail
    ) {
        // The config holds a double; ribbon maths uses float.
        float halfWidth = (float) (double) Config.TRAIL_HALF_WIDTH.get();
        // SIMPLE draws one static white layer at 0.85 alpha. Otherwise a wide faint glow (3.2x
        // width, 0.35 alpha) is drawn first and a narrower brighter core (1.6x, 0.55 alpha) over
        // it.
        if (Config.TRAIL_STYLE.get() == Config.TrailStyle.SIMPLE) {
            renderRibbonLayer(vc, poseStack, level, camPos, partial, trail, halfWidth, 0.85f, 1.0f, false);
            return;
        }

        // Two layers: glow backdrop + brighter core.
        renderRibbonLayer(vc, poseStack, level, camPos, partial, trail, halfWidth * 3.2f, 0.35f, 0.70f, true);
        renderRibbonLayer(vc, poseStack, level, camPos, partial, trail, halfWidth * 1.6f, 0.55f, 1.15f, true);
    }

    private static void renderRibbonLayer(
            VertexConsumer vc,
            PoseStack poseStack,
            ClientLevel level,
            Vec3 camPos,
            float partial,
            Trail trail,
            float baseHalfWidth,
            float alphaScale,
            float brightnessScale,
            boolean animated
    ) {
        if (trail.points.size() < 2) {
            return;
        }

        Sample prevSample = null;
        float distanceAccum = 0f;

        long nowTick = level.getGameTime();
        float time = nowTick + partial;
        // Shifts U by 0.08 per tick on animated layers only.
        float uScroll = animated ? (time * 0.08f) : 0.0f;

        float lifeTicks = Config.TRAIL_LIFETIME_TICKS.get();
        // Same formula as the tick handler's pruning window, so the end fade finishes as the trail
        // is removed.
        int keepAfterEnd = Math.min(20, Math.max(1, (int) (lifeTicks / 3.0f)));

        for (Sample sample : trail.points) {
            if (prevSample == null) {
                prevSample = sample;
                continue;
            }

            // Subdivide between recorded samples to make the trail smooth even when points are sparse.
            Vec3 aPos = prevSample.pos;
            Vec3 bPos = sample.pos;
            double segLen = aPos.distanceTo(bPos);
            if (segLen < 1.0e-6) {
                prevSample = sample;
                continue;
            }

            // Target max spacing between subpoints (blocks). Clamp to avoid excessive geometry.
            int steps = Mth.clamp((int) Math.ceil(segLen / 0.12), 1, 8);

            Vec3 lastPos = aPos;
            long lastTick = prevSample.tick;

            for (int s = 1; s <= steps; s++) {
                float t = (float) s / steps;
                Vec3 curPos = aPos.lerp(bPos, t);
                // Intermediate sub-points keep the earlier sample's tick; only the last one takes
                // the later sample's tick.
                long curTick = t >= 1.0f ? sample.tick : lastTick;

                distanceAccum += (float) lastPos.distanceTo(curPos);

                Vec3 dir = curPos.subtract(lastPos).normalize();
                Vec3 toCam = camPos.subtract(curPos).normalize();
                // The cross product of travel direction and view direction is perpendicular to
                // both, so the ribbon faces the camera.
                Vec3 right = dir.cross(toCam);

                double rightLen = right.length();
                if (rightLen < 1.0e-6) {
                    // When travel points straight at the camera, the up axis is tried instead, and
                    // then X if travel is also vertical.
                    right = new Vec3(0.0, 1.0, 0.0).cross(dir);
                    rightLen = right.length();
                    if (rightLen < 1.0e-6) {
                        // Degenerate: dir is vertical (or zero). Fall back to X axis.
                        right = new Vec3(1.0, 0.0, 0.0);
                        rightLen = 1.0;
                    }
                }
                right = right.scale(1.0 / rightLen);

                int r;
                int g;
                int b;

                if (animated) {
                    // A bright "energy flow" that travels along the trail + subtle pulsing streaks.
                    // Use local distance along the trail so it looks attached to the path.
                    float along = distanceAccum * 0.35f;
                    // pulse spans 0.3..1.0 and streak 0.5..1.0, so their product spans 0.15..1.0
                    // before brightnessScale; with 1.15 it peaks at 1.15.
                    float pulse = 0.65f + 0.35f * Mth.sin(time * 0.35f + along);
                    float streak = 0.75f + 0.25f * Mth.sin(time * 1.25f + along * 2.5f);
                    float energy = Mth.clamp((pulse * streak) * brightnessScale, 0.0f, 1.35f);

                    // Cyan/blue palette.
                    float cr = 20.0f;
                    float cg = 220.0f;
                    float cb = 255.0f;
                    r = (int) (cr * energy);
                    g = (int) (cg * energy);
                    b = (int) (cb * energy);
                } else {
                    // Non-animated layers are grey scaled by brightness, capped at white.
                    float brightness = Mth.clamp(brightnessScale, 0.0f, 1.0f);
                    int c = (int) (255.0f * brightness);
                    r = c;
                    g = c;
                    b = c;
                }

                float age = (nowTick + partial) - curTick;
                // Linear fade by age: with lifeTicks 60, a point 15 ticks old keeps alpha 0.75.
                float baseAlpha = 1.0f - Mth.clamp(age / lifeTicks, 0.0f, 1.0f);
                if (trail.ended) {
                    // An ended trail also fades over keepAfterEnd ticks: 5 ticks into a 10-tick
                    // window halves alpha.
                    float endFade = 1.0f - Mth.clamp(((nowTick + partial) - trail.endTick) / keepAfterEnd, 0.0f, 1.0f);
                    baseAlpha *= endFade;
                }
                int a = (int) (Mth.clamp(baseAlpha * alphaScale, 0.0f, 1.0f) * 255.0f);
                // Invisible sub-segments emit nothing, but lastPos still advances so the next quad
                // starts in the right place.
                if (a <= 0) {
                    lastPos = curPos;
                    continue;
                }

                float halfWidth = baseHalfWidth;
                if (animated) {
                    // Slight width modulation based on segment length.
                    // Width runs from 0.85x to 1.15x of the base; segments of 0.25 blocks or
                    // longer get the full 1.15x.
                    halfWidth = baseHalfWidth * (0.85f + 0.30f * Mth.clamp((float) segLen * 4.0f, 0.0f, 1.0f));
                }

                // Each sub-segment becomes one quad, offset halfWidth to either side, emitted in
                // the order left0, right0, right1, left1.
                Vec3 left0 = lastPos.add(right.scale(halfWidth));
                Vec3 right0 = lastPos.subtract(right.scale(halfWidth));
                Vec3 left1 = curPos.add(right.scale(halfWidth));
                Vec3 right1 = curPos.subtract(right.scale(halfWidth));

                // U advances 0.1 per block travelled, minus the time scroll.
                float u0 = (distanceAccum * 0.10f) - uScroll;
                float u1 = ((distanceAccum + (float) segLen) * 0.10f) - uScroll;

                // Full-bright light keeps the trail unaffected by world lighting.
                int light = LightTexture.FULL_BRIGHT;
                vc.addVertex(poseStack.last().pose(), (float) left0.x, (float) left0.y, (float) left0.z)
                        .setColor(r, g, b, a)
                        .setUv(u0, 0.0f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(poseStack.last(), (float) dir.x, (float) dir.y, (float) dir.z);
                vc.addVertex(poseStack.last().pose(), (float) right0.x, (float) right0.y, (float) right0.z)
                        .setColor(r, g, b, a)
                        .setUv(u0, 1.0f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(poseStack.last(), (float) dir.x, (float) dir.y, (float) dir.z);
                vc.addVertex(poseStack.last().pose(), (float) right1.x, (float) right1.y, (float) right1.z)
                        .setColor(r, g, b, a)
                        .setUv(u1, 1.0f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(poseStack.last(), (float) dir.x, (float) dir.y, (float) dir.z);
                vc.addVertex(poseStack.last().pose(), (float) left1.x, (float) left1.y, (float) left1.z)
                        .setColor(r, g, b, a)
                        .setUv(u1, 0.0f)
                        .setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light)
                        .setNormal(poseStack.last(), (float) dir.x, (float) dir.y, (float) dir.z);

                lastPos = curPos;
            }

            // The next segment starts at this sample.
            prevSample = sample;
        }
    }
}
