/*
 * Draws a small checkbox-style toggle labelled "Don't show again" and reports each change.
 * Pressing it calls toggle(), which flips checked, rewrites the message to say checked or
 * unchecked, and passes the new value to the changed callback. m_87963_ paints the box, the tick
 * and the label from checked and the focus state.
 */
package co.renlarel.soulrend;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class SelectorPreferenceButton extends Button {
  private final Consumer<Boolean> changed;
  private boolean checked;

  SelectorPreferenceButton(int x, int y, int width, boolean checked, Consumer<Boolean> changed) {
    // Height is fixed at 14; the press handler casts back to this class because it only receives a
    // Button.
    super(
        x,
        y,
        width,
        14,
        message(checked),
        button -> ((SelectorPreferenceButton) button).toggle(),
        f_252438_);
    this.checked = checked;
    this.changed = changed;
  }

  private static Component message(boolean checked) {
    return Component.m_237113_(
        "Don't show again, " + (checked ? "checked" : "unchecked"));
  }

  private void toggle() {
    checked = !checked;
    m_93666_(message(checked));
    changed.accept(checked);
  }

  @Override
  protected void m_87963_(
      GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    // y is offset by 2 so the 10-pixel box sits centred in the 14-pixel height: (14 - 10) / 2 = 2.
    int x = m_252754_();
    int y = m_252907_() + 2;
    boolean focused = m_198029_();
    // Focus takes priority over checked when the outline colour is chosen.
    int outline = focused ? 0xFFC5A675 : checked ? 0xFFA88B60 : 0xFF6D6254;
    g.m_280509_(x, y, x + 10, y + 10, outline);
    g.m_280509_(x + 1, y + 1, x + 9, y + 9, 0xFF191718);
    if (checked) {
      // Three short rectangles together form the tick mark.
      g.m_280509_(x + 2, y + 5, x + 4, y + 7, 0xFFC8AE7F);
      g.m_280509_(x + 4, y + 6, x + 6, y + 8, 0xFFC8AE7F);
      g.m_280509_(x + 6, y + 3, x + 8, y + 7, 0xFFC8AE7F);
    }
    g.m_280056_(
        Minecraft.m_91087_().f_91062_,
        "Don't show again",
        x + 15,
        y + 1,
        focused ? 0xFFD3BC97 : 0xFFA09789,
        false);
  }
}
