// Stand-in for Minecraft's RenderType: a named kind of geometry and how many vertices make one shape of it.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public record RenderType(String name, int verticesPerShape) {
    public static RenderType entityTranslucent(ResourceLocation texture) {
        return new RenderType("entity_translucent " + texture, 4);
    }

    public static RenderType lines() {
        return new RenderType("lines", 2);
    }
}
