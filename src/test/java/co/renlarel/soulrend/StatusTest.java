/*
 * Checks how the realm selector shows each realm's status. Three realms are started and the AU one
 * is stopped, and the cards' labels must then come out as unreachable, online with 12 players, and
 * version mismatch with 3 players. Although the stopped realm was passed last, its card is
 * expected first. The rendered frame is then checked for the texts drawn and, by sampling pixels,
 * for how many connection bars are lit on the first two cards.
 */
package co.renlarel.soulrend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;

import org.junit.jupiter.api.Test;

import standin.RealmNetwork;

class StatusTest {
    @Test
    void showsEachRealmsAvailabilityPlayersAndConnectionBars() throws Exception {
        // Built apart from the others so that this same realm object can be stopped on the network
        // once the game has started.
        RealmNetwork.Realm stopped = Game.realm("AU", "SOULDREND", 0, 763);
        Game.start(Game.realm("EU", "SOULDREND", 12, 763), Game.realm("US", "SOULDREND", 3, 762), stopped);
        Game.network.stop(stopped);
        Game.openSelectorWithStatuses();
        assertEquals(List.of("Join Oceania, Unreachable", "Join Europe, Online, 12 players",
                        "Join North America, Version mismatch, 3 players"),
                Game.cards().stream().map(card -> card.m_6035_().getString()).toList());
        assertFalse(Game.labels().contains("›"));

        GuiGraphics frame = Game.render();
        assertTrue(frame.drawn().containsAll(List.of("12 / 100 players", "Players —", "?")));
        assertEquals(0, bars(frame, Game.cards().get(0)));
        assertEquals(5, bars(frame, Game.cards().get(1)));
    }

    /** Counts the lit connection bars drawn at the card's top right. */
    private static int bars(GuiGraphics frame, RealmButton card) {
        int lit = 0;
        for (int i = 0; i < 5; i++) {
            // The five bars sit 3 px apart, starting 26 px left of the card's right edge, and are
            // sampled 32 px below its top: a card at x 100 and 200 wide is read at columns 274,
            // 277, 280, 283 and 286.
            int x = card.m_252754_() + card.m_5711_() - 26 + i * 3;
            // Only an exact match with this one colour counts, so a dimmed or blended bar reads as
            // unlit.
            if (frame.image().getRGB(x, card.m_252907_() + 32) == 0xFFA7B68A) {
                lit++;
            }
        }
        return lit;
    }
}
