/*
 * Hooks Forge client events so opening the multiplayer list from the title screen, or from a
 * screen whose simple class name is SafetyScreen, shows RealmScreen instead, unless the
 * skipSelector preference is set. It adds an "Official realms" button to the multiplayer screen
 * when the selector is skipped, and a "Switch region" button to the pause screen on official
 * servers, re-placing both clear of other widgets before each render. On login the normalized
 * server address is held until a later tick can match it to a RealmService realm and record it in
 * the last-played store. All state is static and shared by the handlers, and none of it is used
 * until register runs.
 */
package co.renlarel.soulrend;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ClientIntegration {
    /**
     * True only while openVanilla changes screen, letting that one JoinMultiplayerScreen through
     * the opening handler.
     */
    private static boolean allowVanilla;
    /**
     * Set on the first END tick, so the backdrop decode and realm refresh start only once.
     */
    private static boolean warmed;
    /**
     * Set at login, then cleared once the join is recorded, when the loaded directory does not
     * list the address, or at logout.
     */
    private static String pendingLoginAddress;
    private static Screen pauseScreen;
    private static Screen multiplayerScreen;
    private static Button switchButton;
    private static Button reopenButton;
    private static LastPlayedStore history;
    private static SelectorPreferences preferences;

    private ClientIntegration() {
    }

    public static void register() {
        // LOWEST priority runs these after listeners at higher priorities, so the screen swap and
        // button placement see their changes.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ClientIntegration::opening);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ClientIntegration::initialized);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, ClientIntegration::rendering);
        MinecraftForge.EVENT_BUS.addListener(ClientIntegration::tick);
        MinecraftForge.EVENT_BUS.addListener(ClientIntegration::loggedIn);
        MinecraftForge.EVENT_BUS.addListener(ClientIntegration::loggedOut);
    }

    private static LastPlayedStore history() {
        // Created on first use, which is when the file is read.
        if (history == null) {
            history = new LastPlayedStore(FMLPaths.CONFIGDIR.get()
                    .resolve("cdu_soulrend/last-played.json"));
        }
        return history;
    }

    static String lastPlayed() {
        return history().lastPlayed(Minecraft.m_91087_().m_91094_().m_240411_());
    }

    static SelectorPreferences preferences() {
        if (preferences == null) {
            preferences = new SelectorPreferences(FMLPaths.CONFIGDIR.get()
                    .resolve("cdu_soulrend/preferences.json"));
        }
        return preferences;
    }

    private static void loggedIn(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // No address is kept when m_91090_() is true or there is no server data.
        pendingLoginAddress = minecraft.m_91090_() || minecraft.m_91089_() == null
                ? null : ServerDirectory.normalizeAddress(minecraft.m_91089_().f_105363_);
    }

    private static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        pendingLoginAddress = null;
    }

    private static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        if (!warmed) {
            warmed = true;
            AnimatedBackdrop.prepare();
            RealmService.INSTANCE.refresh();
        }
        // Until a world exists and the current server address still matches, the handler returns
        // and checks again on the next tick.
        if (pendingLoginAddress != null) {
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft.f_91073_ == null || minecraft.m_91089_() == null
                    || !pendingLoginAddress.equals(ServerDirectory.normalizeAddress(
                    minecraft.m_91089_().f_105363_))) {
                return;
            }
            Optional<ServerDirectory.Realm> realm = RealmService.INSTANCE.realms().stream()
                    .filter(entry -> entry.address().equals(pendingLoginAddress))
                    .findFirst();
            // Recording needs the realm entry; while the directory is not yet available, poll is
            // called and the address stays pending.
            if (realm.isPresent()) {
                history().recordSuccessfulJoin(minecraft.m_91094_().m_240411_(), realm.get());
                pendingLoginAddress = null;
            } else if (RealmService.INSTANCE.directoryAvailable()) {
                // The directory is loaded and does not list this address as a realm.
                pendingLoginAddress = null;
            } else {
                RealmService.INSTANCE.poll();
            }
        }
    }

    private static void opening(ScreenEvent.Opening event) {
        Screen current = event.getCurrentScreen();
        // The screen passes unchanged when vanilla is allowed, the selector is skipped, the target
        // is not JoinMultiplayerScreen, or the current screen is neither a TitleScreen nor named
        // SafetyScreen.
        if (allowVanilla || preferences().skipSelector()
                || !(event.getNewScreen() instanceof JoinMultiplayerScreen)
                || !(current instanceof TitleScreen
                || current != null && current.getClass().getSimpleName().equals("SafetyScreen"))) {
            return;
        }
        // RealmScreen gets the title screen as its parent, or a new TitleScreen when coming from
        // SafetyScreen.
        event.setNewScreen(new RealmScreen(current instanceof TitleScreen
                ? current : new TitleScreen(), false));
    }

    static void openVanilla(JoinMultiplayerScreen screen) {
        allowVanilla = true;
        // finally clears the flag even if the screen change throws, so later openings are
        // intercepted again.
        try {
            Minecraft.m_91087_().m_91152_(screen);
        } finally {
            allowVanilla = false;
        }
    }

    /**
     * Moves the button to the first candidate spot whose box, widened by 4 pixels, overlaps no
     * other widget with f_93624_ set; if none fits, the button stays where it is.
     */
    private static void positionMenuButton(Screen screen, Button button) {
        boolean header = button == reopenButton;
        // The reopen button tries only the y = 8 row, since the next row would fall below 8; other
        // buttons start at height - 30 and rise by 24, e.g. 210, 186, down to 18 on a 240-high
        // screen.
        int y = header ? 8 : screen.f_96544_ - 30;
        while (y >= 8) {
            int[] positions = header
                    ? new int[]{12, screen.f_96543_ - button.m_5711_() - 12}
                    : new int[]{screen.f_96543_ - 140, 12, (screen.f_96543_ - 128) / 2};
            for (int x : positions) {
                boolean overlaps = false;
                for (GuiEventListener child : screen.m_6702_()) {
                    if (child instanceof AbstractWidget widget && widget != button && widget.f_93624_ && x < widget.m_252754_()
                            + widget.m_5711_() + 4 && x + button.m_5711_() + 4 > widget.m_252754_()
                            && y < widget.m_252907_() + widget.m_93694_() + 4
                            && y + button.m_93694_() + 4 > widget.m_252907_()) {
                        overlaps = true;
                        break;
                    }
                }
                if (!overlaps) {
                    button.m_252865_(x);
                    button.m_253211_(y);
                    return;
                }
            }
            y -= 24;
        }
    }

    private static void initialized(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        Minecraft minecraft = Minecraft.m_91087_();
        if (screen instanceof JoinMultiplayerScreen) {
            // Cleared on each init so rendering never repositions a button from an earlier
            // multiplayer screen.
            multiplayerScreen = null;
            reopenButton = null;
            if (preferences().skipSelector()) {
                multiplayerScreen = screen;
                // Width is the label width from m_92895_ plus 12; the 12, 8 position is only a
                // start before positionMenuButton runs.
                reopenButton = new OrnateButton(12, 8,
                        minecraft.f_91062_.m_92895_("Official realms") + 12, 16,
                        "Official realms", button ->
                        minecraft.m_91152_(new RealmScreen(screen, false)));
                reopenButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                        "Browse the official Soulrend realms or turn the selector back on.")));
                event.addListener(reopenButton);
                positionMenuButton(screen, reopenButton);
            }
        }
        // The switch button is added only to a PauseScreen when m_91090_() is false and
        // RealmService reports the current server address as official.
        if (!(screen instanceof PauseScreen) || minecraft.m_91090_()
                || minecraft.m_91089_() == null
                || !RealmService.INSTANCE.isOfficial(minecraft.m_91089_().f_105363_)) {
            return;
        }
        pauseScreen = screen;
        // Starts bottom right at 128x20 before positionMenuButton looks for a free spot.
        switchButton = Button.m_253074_(Component.m_237113_("Switch region"),
                        button -> minecraft.m_91152_(new RealmScreen(screen, true)))
                .m_252987_(screen.f_96543_ - 140, screen.f_96544_ - 30, 128, 20)
                .m_257505_(Tooltip.m_257550_(Component.m_237113_(
                        "Travel to another official Soulrend realm with the same character.")))
                .m_253136_();
        event.addListener(switchButton);
        positionMenuButton(screen, switchButton);
    }

    private static void rendering(ScreenEvent.Render.Pre event) {
        // Placement runs again before each render of the remembered screens, so the buttons move
        // out of the way of widgets that change after init.
        if (event.getScreen() == pauseScreen && switchButton != null) {
            positionMenuButton(event.getScreen(), switchButton);
        }
        if (event.getScreen() == multiplayerScreen && reopenButton != null) {
            positionMenuButton(event.getScreen(), reopenButton);
        }
    }
}
