// Stand-in for Minecraft's MultiBufferSource: instead of drawing, it records the vertices it is given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> batch = new LinkedHashMap<>();
        /**
         * What endBatch has drawn since the host last cleared it, per render type.
         */
        public final Map<RenderType, List<Vertex>> drawn = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> vertices = batch.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
                    vertices.add(new Vertex(pose.transformPosition(new Vector3f(x, y, z))));
                    return this;
                }

                @Override
                public VertexConsumer setColor(int red, int green, int blue, int alpha) {
                    vertices.get(vertices.size() - 1).color = new int[] {red, green, blue, alpha};
                    return this;
                }
            };
        }

        /**
         * Unlike Minecraft's endBatch, which draws the batched geometry, this stub only appends
         * the recorded vertices to drawn and empties the batch.
         */
        public void endBatch() {
            batch.forEach((type, vertices) -> {
                if (!vertices.isEmpty()) {
                    drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(vertices);
                }
            });
            batch.clear();
        }
    }

    final class Vertex {
        public final Vector3f position;
        public int[] color;

        Vertex(Vector3f position) {
            this.position = position;
        }
    }
}
