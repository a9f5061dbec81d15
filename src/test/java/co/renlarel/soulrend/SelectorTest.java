/*
 * Checks when the mod's selector replaces the multiplayer screen and where its buttons lead. A
 * multiplayer screen opened from the title screen, or from a screen whose class is named
 * SafetyScreen, becomes the selector. One opened from a pause screen stays as it is. Back returns
 * to the title screen and "Other servers" opens the normal screen.
 */
package co.renlarel.soulrend;

import static co.renlarel.soulrend.Game.MINECRAFT;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SelectorTest {
    @BeforeAll
    static void start() throws Exception {
        Game.start(Game.realm("EU", "SOULDREND", 1, 763));
    }

    @Test
    void replacesTheMultiplayerScreenOpenedFromTheTitleScreen() {
        TitleScreen title = new TitleScreen();
        MINECRAFT.m_91152_(title);
        // The multiplayer screen is given the title screen as its parent, and the selector
        // replaces it.
        MINECRAFT.m_91152_(new JoinMultiplayerScreen(title));
        assertInstanceOf(RealmScreen.class, MINECRAFT.f_91080_);
        Game.press("Back");
        // Back returns the very same title screen instance, not a new one.
        assertSame(title, MINECRAFT.f_91080_);

        MINECRAFT.m_91152_(new JoinMultiplayerScreen(title));
        Game.press("Other servers");
        // The normal screen opened from "Other servers" is not replaced again.
        assertInstanceOf(JoinMultiplayerScreen.class, MINECRAFT.f_91080_);
    }

    @Test
    void opensTheNormalScreenFromAnyOtherScreenButASafetyScreen() {
        // Opened from a pause screen, the multiplayer screen is kept.
        MINECRAFT.m_91152_(new PauseScreen(true));
        MINECRAFT.m_91152_(new JoinMultiplayerScreen(MINECRAFT.f_91080_));
        assertInstanceOf(JoinMultiplayerScreen.class, MINECRAFT.f_91080_);

        class SafetyScreen extends Screen {
            SafetyScreen() {
                super(Component.m_237113_("Safety"));
            }
        }
        MINECRAFT.m_91152_(new SafetyScreen());
        MINECRAFT.m_91152_(new JoinMultiplayerScreen(MINECRAFT.f_91080_));
        assertInstanceOf(RealmScreen.class, MINECRAFT.f_91080_);
        Game.press("Back");
        // From the SafetyScreen, Back leads to a title screen rather than back to the screen that
        // opened it.
        assertInstanceOf(TitleScreen.class, MINECRAFT.f_91080_);
    }
}
