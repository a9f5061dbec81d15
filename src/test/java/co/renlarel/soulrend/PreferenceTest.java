/*
 * Checks the "Don't show again" checkbox. Pressing it writes skipSelector to preferences.json, and
 * later the normal multiplayer screen is left in place. That screen gains an "Official realms"
 * button leading back to the selector, where the checkbox shows as checked.
 */
package co.renlarel.soulrend;

import static co.renlarel.soulrend.Game.MINECRAFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class PreferenceTest {
    @Test
    void dontShowAgainOpensTheNormalScreenWithAWayBack() throws Exception {
        Game.start(Game.realm("EU", "SOULDREND", 1, 763));
        Game.openMultiplayer();
        // The checkbox label carries its state, "unchecked" before the press.
        Game.press("Don't show again, unchecked");
        // The file must hold exactly this JSON, with no other keys or whitespace.
        assertEquals("{\"skipSelector\":true}", Files.readString(Game.config("preferences.json")));

        MINECRAFT.m_91152_(new TitleScreen());
        // This screen adds only a "Join Server" button, so the button the mod adds is the second
        // child.
        JoinMultiplayerScreen multiplayer = new JoinMultiplayerScreen(MINECRAFT.f_91080_) {
            @Override
            protected void m_7856_() {
                m_142416_(Button.m_253074_(Component.m_237113_("Join Server"), button -> { })
                        .m_252987_(8, 6, 100, 20).m_253136_());
            }
        };
        MINECRAFT.m_91152_(multiplayer);
        assertInstanceOf(JoinMultiplayerScreen.class, MINECRAFT.f_91080_);
        Button official = (Button) multiplayer.m_6702_().get(1);
        // The button is right-aligned 12 px from the 640-wide screen's edge at y 8; with a width
        // of 100, for example, its x would be 528.
        assertEquals(List.of("Official realms", 640 - official.m_5711_() - 12, 8),
                List.of(official.m_6035_().getString(), official.m_252754_(), official.m_252907_()));
        Game.press("Official realms");
        assertInstanceOf(RealmScreen.class, MINECRAFT.f_91080_);
        // The selector opened this way still shows the preference as set.
        assertTrue(Game.labels().contains("Don't show again, checked"));
    }
}
