/*
 * Checks that the selector shows three realm cards a page and the texts drawn around them. The ›
 * and ‹ arrows move between pages and wrap around at both ends. Four realms make two pages, so the
 * fourth realm sits alone on the second page.
 */
package co.renlarel.soulrend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class PagesTest {
    @Test
    void showsThreeCardsAPageAndTheScreensTexts() throws Exception {
        Game.start(Game.realm("US", "SOULDREND", 1, 763), Game.realm("EU", "SOULDREND", 1, 763),
                Game.realm("SA", "SOULDREND", 1, 763), Game.realm("AU", "SOULDREND", 1, 763));
        Game.openSelectorWithStatuses();
        // The first page holds three cards in the selector's own order, not the order served; "SA"
        // is shown as it stands.
        assertEquals(List.of("Oceania", "Europe", "SA"), regions());
        assertTrue(Game.render().drawn().containsAll(List.of("ONE CHARACTER. EVERY REGION.",
                "Inventory, skills and progress travel with you.", "OFFICIAL REALMS", "CRAFT DOWN UNDER",
                "Enter realm  ›", "Shared progress")));

        Game.press("›");
        assertEquals(List.of("North America"), regions());
        // With two pages, › on the last page wraps to the first, and ‹ on the first wraps to the
        // last.
        Game.press("›");
        assertEquals(List.of("Oceania", "Europe", "SA"), regions());
        Game.press("‹");
        assertEquals(List.of("North America"), regions());
    }

    private static List<String> regions() {
        // The label "Join Europe, Online, 1 players" becomes "Europe": everything from the first
        // comma on is dropped.
        return Game.cards().stream().map(card -> card.m_6035_().getString().replaceAll("^Join (.*?),.*", "$1"))
                .toList();
    }
}
