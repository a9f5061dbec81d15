/*
 * Drives joins through the realm selector and the pause screen against three realms started once
 * for the whole class. Because the game is shared, each test first resets to the title screen with
 * singleplayer off. The tests cover version checks, leaving the current world before connecting
 * elsewhere, and the last-played file and its selector labels. They also check where the Switch
 * region button is placed and when it appears.
 */
package co.renlarel.soulrend;

import static co.renlarel.soulrend.Game.MINECRAFT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.RealmNetwork;

/** Joining realms, the last one played, and switching region from the pause screen. */
class InGameTest {
    static final RealmNetwork.Realm EUROPE = Game.realm("EU", "SOULDREND", 1, 763);
    static final RealmNetwork.Realm AMERICA = Game.realm("US", "SOULDREND", 1, 763);

    @BeforeAll
    static void start() throws Exception {
        // Oceania runs protocol 762 while the other two run 763, so its card reports a mismatch
        // and cannot be joined.
        Game.start(EUROPE, AMERICA, Game.realm("AU", "SOULDREND", 1, 762));
    }

    @BeforeEach
    void leaveTheWorld() {
        // Every test here shares one game start, so the world and screen a previous test left
        // behind are cleared with m_91320_ before each one.
        MINECRAFT.m_91320_(new TitleScreen());
        MINECRAFT.singleplayer = false;
    }

    @Test
    void joinsThePressedRealmButNotOneRunningAnotherVersion() throws Exception {
        Game.openSelectorWithStatuses();
        // Pressing the mismatched card keeps the selector open instead of connecting.
        Game.press("Join Oceania");
        assertInstanceOf(RealmScreen.class, MINECRAFT.f_91080_);
        Game.press("Join Europe");
        assertInstanceOf(ConnectScreen.class, MINECRAFT.f_91080_);
        // The address the game connects to, found in f_105363_ of m_91089_, is the Europe realm's
        // served address.
        assertEquals(Game.network.address(EUROPE), MINECRAFT.m_91089_().f_105363_);
    }

    @Test
    void leavesTheWorldBeforeJoiningAnotherRealmButNotTheCurrentOne() throws Exception {
        // Game.join completes the join as the game would: it sets a level, posts LoggingIn and
        // closes the screen.
        Game.join("Europe");
        ClientLevel world = MINECRAFT.f_91073_;
        MINECRAFT.m_91152_(new PauseScreen(true));
        Game.press("Switch region");
        // Choosing the region already being played leaves the same level in place, so no
        // disconnect happens.
        Game.press("Current region: Europe");
        assertSame(world, MINECRAFT.f_91073_);
        Game.press("Join North America");
        // Joining another region first disconnects the current level and clears it, and only then
        // shows the connect screen.
        assertTrue(world.disconnected());
        assertNull(MINECRAFT.f_91073_);
        assertInstanceOf(ConnectScreen.class, MINECRAFT.f_91080_);
        assertEquals(Game.network.address(AMERICA), MINECRAFT.m_91089_().f_105363_);
    }

    @Test
    void remembersTheRealmEachPlayerLastPlayed() throws Exception {
        Game.join("Europe");
        // The file is written during later ticks rather than at the press, so the test ticks until
        // it exists.
        Game.tickUntil(() -> Files.exists(Game.config("last-played.json")));
        // Entries sit under "players", keyed by the string of m_240411_ of m_91094_, with the
        // realm address as the value.
        assertEquals(Game.network.address(EUROPE), JsonParser.parseString(
                Files.readString(Game.config("last-played.json"))).getAsJsonObject().getAsJsonObject("players")
                .get(MINECRAFT.m_91094_().m_240411_().toString()).getAsString());

        MINECRAFT.m_91320_(new TitleScreen());
        Game.openSelectorWithStatuses();
        // The last-played realm's card gains "last played" in its label, ahead of its status.
        assertTrue(Game.labels().contains("Join Europe, last played, Online, 1 players"));
        assertTrue(Game.render().drawn().containsAll(List.of("Last played · Europe", "Return to realm ›")));
    }

    @Test
    void offersSwitchRegionOnThePauseScreenOfAListedRealmWhereNoWidgetIs() throws Exception {
        // The current server is not a listed realm, so the pause screen gets no switch button.
        MINECRAFT.setCurrentServer(new ServerData("Elsewhere", "elsewhere.test", false));
        MINECRAFT.m_91152_(new PauseScreen(true));
        assertFalse(Game.labels().contains("Switch region"));
        Game.join("Europe");
        // A singleplayer world gets no switch button either, even right after joining a listed
        // realm.
        MINECRAFT.singleplayer = true;
        MINECRAFT.m_91152_(new PauseScreen(true));
        assertFalse(Game.labels().contains("Switch region"));

        MINECRAFT.singleplayer = false;
        Button options = Button.m_253074_(Component.m_237113_("Options"), button -> { })
                .m_252987_(500, 330, 128, 20).m_253136_();
        // This pause screen adds only the Options button, so the mod's switch button is the second
        // child.
        PauseScreen pause = new PauseScreen(true) {
            @Override
            protected void m_7856_() {
                m_142416_(options);
            }
        };
        MINECRAFT.m_91152_(pause);
        Button switcher = (Button) pause.m_6702_().get(1);
        // The switch button takes the row of Options at y 330, at x 12, which keeps it clear of
        // Options at x 500.
        assertEquals(List.of("Switch region", 12, 330),
                List.of(switcher.m_6035_().getString(), switcher.m_252754_(), switcher.m_252907_()));
        options.m_252865_(12);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(pause));
        // Once Options moves to x 12, the next Render.Pre moves the switch button to x 500, so its
        // place is re-chosen each frame.
        assertEquals(500, switcher.m_252754_());

        Game.press("Switch region");
        assertTrue(Game.labels().containsAll(List.of("Refresh", "Return to game")));
        // Opened from the pause screen, the selector offers "Return to game" instead of Back, and
        // that button returns to the very same pause screen.
        assertFalse(Game.labels().contains("Back"));
        Game.press("Return to game");
        assertSame(pause, MINECRAFT.f_91080_);
    }
}
