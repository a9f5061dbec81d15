// Stand-in for Minecraft's GuiGraphics: paints fills, gradients, text and textures onto a picture
// in memory, through the PoseStack's transform, and keeps the texts it drew in order.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public final class GuiGraphics {
    private static final java.awt.Font TEXT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final BufferedImage image;
    private final PoseStack pose = new PoseStack();
    private final List<String> drawn = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> drawn() {
        return drawn;
    }

    public PoseStack m_280168_() {
        return pose;
    }

    /**
     * Does nothing here, while the game's flush draws the buffered geometry.
     */
    public void m_280262_() {
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        m_280024_(x1, y1, x2, y2, argb, argb);
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int top, int bottom) {
        Graphics2D g = graphics();
        g.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                          int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        BufferedImage source = Minecraft.m_91087_().m_91097_().image(texture);
        // A missing picture draws nothing here, where the game draws its missing-texture pattern.
        if (source == null) {
            return;
        }
        // u, v and the region are in texture units; the picture may be of another size.
        double sx = (double) source.getWidth() / textureWidth;
        double sy = (double) source.getHeight() / textureHeight;
        Graphics2D g = graphics();
        g.drawImage(source, x, y, x + width, y + height, (int) (u * sx), (int) (v * sy),
                (int) ((u + regionWidth) * sx), (int) ((v + regionHeight) * sy), null);
        g.dispose();
    }

    /**
     * The font and shadow arguments are ignored and a fixed AWT monospaced font is used. Nothing
     * is returned, whereas the game's drawString returns the x where the text ends.
     */
    public void m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawn.add(text);
        Graphics2D g = graphics();
        g.setFont(TEXT);
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 8);
        g.dispose();
    }

    public void m_280137_(Font font, String text, int centreX, int y, int color) {
        m_280056_(font, text, centreX - font.m_92895_(text) / 2, y, color, true);
    }

    public void m_280653_(Font font, Component text, int centreX, int y, int color) {
        m_280137_(font, text.getString(), centreX, y, color);
    }

    public void m_280364_(Font font, FormattedCharSequence text, int centreX, int y, int color) {
        m_280137_(font, text.text(), centreX, y, color);
    }

    private Graphics2D graphics() {
        Graphics2D g = image.createGraphics();
        g.transform(pose.transform());
        return g;
    }
}
