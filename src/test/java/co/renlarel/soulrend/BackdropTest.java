package co.renlarel.soulrend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import org.junit.jupiter.api.Test;

/**
 * The test GIF (src/test/resources) is 4×4 and has 49 frames, so every second one is kept: red,
 * then green in the top left cleared after it (restoreToBackgroundColor), then blue in the bottom
 * right for 300 s restored away (restoreToPrevious), then white in the top right, then short
 * all-yellow frames. The second kept frame thus lasts the 300 s it absorbed and shows red with a
 * clear top left and a white top right.
 */
class BackdropTest {
    @Test
    void drawsTheCompositedFrameForTheElapsedTime() throws Exception {
        Game.start(Game.realm("EU", "SOULDREND", 1, 763));
        Game.openMultiplayer();
        // Waits until the top right shows blue above 50, which the red first kept frame never
        // does.
        Game.tickUntil(() -> bright(Game.MINECRAFT.f_91080_, 560, 30));
        Thread.sleep(200);
        GuiGraphics frame = new GuiGraphics(640, 360);
        Game.MINECRAFT.f_91080_.m_88315_(frame, -1, -1, 0f);
        Color topRight = new Color(frame.image().getRGB(560, 30));
        Color bottomRight = new Color(frame.image().getRGB(632, 200));
        Color topLeft = new Color(frame.image().getRGB(100, 30));
        // Top right is white. Bottom right is still red because the blue frame was restored away.
        // Top left is neither red nor green because it was cleared.
        assertTrue(topRight.getGreen() > 50 && topRight.getBlue() > 50, topRight::toString);
        assertTrue(bottomRight.getRed() > 50 && bottomRight.getBlue() < 30 && bottomRight.getGreen() < 30,
                bottomRight::toString);
        assertTrue(topLeft.getRed() < 30 && topLeft.getGreen() < 30, topLeft::toString);
    }

    /**
     * Draws a throwaway frame and tests only the blue of one pixel.
     */
    private static boolean bright(Screen screen, int x, int y) {
        GuiGraphics frame = new GuiGraphics(640, 360);
        screen.m_88315_(frame, -1, -1, 0f);
        return new Color(frame.image().getRGB(x, y)).getBlue() > 50;
    }
}
