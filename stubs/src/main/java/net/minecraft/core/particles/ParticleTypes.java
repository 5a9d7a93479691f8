// Stand-in for Minecraft's ParticleTypes: particle ids; the stand-in game draws no particles.
package net.minecraft.core.particles;

import net.minecraft.resources.ResourceLocation;

public class ParticleTypes {
    public static final ResourceLocation END_ROD = ResourceLocation.fromNamespaceAndPath("minecraft", "end_rod");
}
