// Stand-in for Minecraft's DynamicTexture: a texture made from a NativeImage at run time.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public final class DynamicTexture {
    private final NativeImage pixels;

    public DynamicTexture(NativeImage pixels) {
        this.pixels = pixels;
    }

    public NativeImage pixels() {
        return pixels;
    }
}
