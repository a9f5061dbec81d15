// Stand-in for Minecraft's NativeImage: a picture in memory, written pixel by pixel in ABGR.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;

public final class NativeImage {
    private final BufferedImage image;

    /**
     * The clear flag is ignored here, so pixels always start at zero, unlike the game's, which may
     * leave memory uncleared.
     */
    public NativeImage(int width, int height, boolean clear) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public void m_84988_(int x, int y, int abgr) {
        image.setRGB(x, y, abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >>> 16 & 0xFF));
    }

    public BufferedImage image() {
        return image;
    }
}
