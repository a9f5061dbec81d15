package co.renlarel.soulrend;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import standin.RealmNetwork;

/** The game's part in a test: each test class is one game start, in a JVM of its own. */
final class Game {
    /**
     * One client for the whole JVM, shared by every test of the class.
     */
    static final Minecraft MINECRAFT = Minecraft.m_91087_();
    static Path folder;
    static RealmNetwork network;

    private Game() {
    }

    static RealmNetwork.Realm realm(String region, String cluster, int online, int protocol) {
        // Every realm gets 100 as its second count.
        return new RealmNetwork.Realm(region, cluster, online, 100, protocol);
    }

    /** A game folder of its own, and the realms served with the directory setting pointing at them. */
    static void serve(RealmNetwork.Realm... realms) throws IOException {
        // A fresh temporary folder on each call, so files from earlier runs never reach a test.
        folder = Files.createTempDirectory("soulrend-game");
        FMLPaths.setGameDir(folder);
        network = new RealmNetwork(List.of(realms));
        // Set only once the network is up, since the value is its directory address.
        System.setProperty("soulrend.directory", network.directory());
    }

    /** Serves the realms, then constructs the mod on the client as Forge does. */
    static void start(RealmNetwork.Realm... realms) throws IOException {
        serve(realms);
        // Constructing the mod registers its listeners, and on the client only, as LoadTest shows.
        new SoulrendCompanion();
    }

    static Path config(String file) {
        // All of the mod's files live in config/cdu_soulrend. config("") gives the folder itself.
        return FMLPaths.CONFIGDIR.get().resolve("cdu_soulrend").resolve(file);
    }

    /** Client ticks, twenty a second, until the condition holds; fails after 8 s. */
    static void tickUntil(BooleanSupplier condition) throws InterruptedException {
        // 160 ticks of 50 ms is 8 s.
        for (int tick = 0; tick < 160 && !condition.getAsBoolean(); tick++) {
            MINECRAFT.tick();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met on the last tick still passes.
        assertTrue(condition.getAsBoolean(), "condition not met while ticking");
    }

    /** Opens the multiplayer screen from the title screen, as the player does. */
    static void openMultiplayer() {
        MINECRAFT.m_91152_(new TitleScreen());
        MINECRAFT.m_91152_(new JoinMultiplayerScreen(MINECRAFT.f_91080_));
    }

    /** Opens the selector and waits until every card has its status. */
    static void openSelectorWithStatuses() throws InterruptedException {
        openMultiplayer();
        // An empty card list counts as not ready, the same as a card still showing Checking.
        tickUntil(() -> !cards().isEmpty() && cards().stream().noneMatch(
                card -> card.m_6035_().getString().contains("Checking")));
    }

    /**
     * Unlike labels(), cards are matched by type, not by text.
     */
    static List<RealmButton> cards() {
        return MINECRAFT.f_91080_.m_6702_().stream()
                .filter(RealmButton.class::isInstance).map(RealmButton.class::cast).toList();
    }

    static List<String> labels() {
        return MINECRAFT.f_91080_.m_6702_().stream()
                .filter(Button.class::isInstance).map(child -> ((Button) child).m_6035_().getString()).toList();
    }

    /** Presses the button of the open screen whose label starts with the text. */
    static void press(String label) {
        // When several labels share the prefix, the first child in order is pressed.
        MINECRAFT.f_91080_.m_6702_().stream()
                .filter(child -> child instanceof Button button && button.m_6035_().getString().startsWith(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label))
                .onPress();
    }

    /** Joins the realm from the selector, and completes the join as the game does. */
    static void join(String region) throws InterruptedException {
        openSelectorWithStatuses();
        press("Join " + region);
        // A level is set before the logging-in event, so listeners see a world there.
        MINECRAFT.f_91073_ = new ClientLevel();
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        MINECRAFT.m_91152_(null);
    }

    /** Renders the open screen as a frame of the game does, after its fade-in has settled. */
    static GuiGraphics render() throws InterruptedException {
        // The first draw starts the fade-in. The second, 400 ms later, is past its 380 ms.
        MINECRAFT.f_91080_.m_88315_(new GuiGraphics(MINECRAFT.width, MINECRAFT.height), -1, -1, 0f);
        Thread.sleep(400);
        GuiGraphics graphics = new GuiGraphics(MINECRAFT.width, MINECRAFT.height);
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(MINECRAFT.f_91080_));
        MINECRAFT.f_91080_.m_88315_(graphics, -1, -1, 0f);
        return graphics;
    }
}
