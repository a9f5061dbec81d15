/*
 * Draws a button as a one-pixel frame around a vertical gradient with a centred label, switching
 * frame, gradient and text colours on hover and using a third text colour when f_93623_ is false.
 */
package co.renlarel.soulrend;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class OrnateButton extends Button {
    OrnateButton(int x, int y, int width, int height, String label, OnPress press) {
        super(x, y, width, height, Component.m_237113_(label), press,
                f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mx, int my,
                            float pt) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        // Hover needs both m_198029_() and f_93623_ to be true.
        boolean hover = m_198029_() && f_93623_;
        g.m_280509_(x, y, x + w, y + h, hover ? 0xFFAD8E69 : 0xFF53453B);
        g.m_280024_(x + 1, y + 1, x + w - 1, y + h - 1, hover ? 0xFF38272A : 0xE5211C1E,
                0xF00D0D0F);
        // (h - 8) / 2 centres a band 8 pixels tall: a 16-high button puts it 4 pixels down.
        g.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), x + w / 2,
                y + (h - 8) / 2, !f_93623_ ? 0xFF80776D
                        : hover ? 0xFFFFDFB2 : 0xFFC8B99F);
    }
}
