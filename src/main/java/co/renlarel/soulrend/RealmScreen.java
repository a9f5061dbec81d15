/*
 * Builds the realm selector: a logo and tagline, a panel with up to three realm cards per page,
 * pager arrows when there are more realms, and a bottom row whose buttons depend on whether the
 * screen was opened in game. On init and on each tick, the screen polls RealmService. The widgets
 * are recreated whenever the realm list changes, and fresh status is pushed into each card.
 * Rendering fades and lifts the whole interface in, then draws the panel, the cards, the links
 * between them and a footer. Choosing a card connects to that realm, with a fresh selector as the
 * screen to return to.
 */
package co.renlarel.soulrend;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** Selector screen for the official Soulrend realms, paged three cards at a time. */
public final class RealmScreen extends Screen {
    private static final ResourceLocation LOGO = ResourceLocation.fromNamespaceAndPath(
            SoulrendCompanion.MOD_ID, "textures/gui/soulrend.png");
    private final Screen parent;
    private final boolean inGame;
    private final List<RealmButton> cards = new ArrayList<>();
    /**
     * The realm list the widgets were last built from. Each tick compares it with the service's
     * list to decide whether to rebuild.
     */
    private List<ServerDirectory.Realm> displayed = List.of();
    /**
     * Assigned in both branches of rebuild. tick writes its enabled flag, so tick relies on
     * rebuild having run first.
     */
    private Button refresh;
    /**
     * A zero-based page index, wrapped by the pager arrows and clamped in rebuild when the list
     * shrinks.
     */
    private int page;
    private int left;
    private int contentWidth;
    private int groupTop;
    private int groupBottom;
    /**
     * Zero means no frame has been drawn yet. The first render sets it and the fade-in is timed
     * from it.
     */
    private long firstRenderNanos;

    public RealmScreen(Screen parent, boolean inGame) {
        super(Component.m_237113_("Official Soulrend Realms"));
        this.parent = parent;
        this.inGame = inGame;
    }

    @Override
    protected void m_7856_() {
        RealmService.INSTANCE.poll();
        rebuild();
    }

    /**
     * Removes every widget and creates them again from the current list and screen size. It runs
     * on init, when the list changes and on every page turn.
     */
    private void rebuild() {
        GuiEventListener focused = m_7222_();
        // The focused button's label is captured before the widgets are cleared, because clearing
        // discards the focused instance.
        Component focusedLabel = focused instanceof Button button ? button.m_6035_() : null;
        m_169413_();
        cards.clear();
        displayed = RealmService.INSTANCE.realms();
        contentWidth = Math.min(620, f_96543_ - 28);
        left = (f_96543_ - contentWidth) / 2;
        // For example, a height of 240 gives 82. A height of 480 gives max(102, 60 + 111) = 171. A
        // height of 300 gives max(102, -30 + 111) = 102.
        groupTop = f_96544_ < 280 ? 82 : Math.max(102, (f_96544_ - 360) / 2 + 111);
        // At a height of 480 this is min(428, 361) = 361, so the panel is at most 190 pixels tall.
        groupBottom = Math.min(f_96544_ - 52, groupTop + 190);
        // Rounds up to whole pages: 7 realms give 3 pages, and an empty list still counts as 1
        // page.
        int pages = Math.max(1, (displayed.size() + 2) / 3);
        page = Math.min(page, pages - 1);
        int start = page * 3;
        // On the last page this can be fewer than three: 7 realms on page 2 start at index 6 and
        // show 1 card. An empty list shows none.
        int visible = Math.min(3, displayed.size() - start);
        int gap = 16;
        // Leaves room for two 16-pixel gaps plus margins. With a content width of 620, each card
        // is 188 wide, three cards total 596, and the row is offset 12 pixels to centre it.
        int cardWidth = (contentWidth - 56) / 3;
        int contentTotal = cardWidth * visible + gap * Math.max(0, visible - 1);
        int offset = (contentWidth - contentTotal) / 2;
        // The normalized address of the server in use, or an empty string when there is none. It
        // only matters for marking the current card while in game.
        String current = f_96541_.m_91089_() == null
                ? "" : ServerDirectory.normalizeAddress(f_96541_.m_91089_().f_105363_);
        String last = ClientIntegration.lastPlayed();
        for (int i = 0; i < visible; i++) {
            ServerDirectory.Realm realm = displayed.get(start + i);
            // Card height is the panel height less 37. A panel from 171 to 361 gives 153 (full
            // layout), while a 240-pixel screen gives 188 - 82 - 37 = 69 (compact).
            RealmButton button = new RealmButton(left + offset + i * (cardWidth + gap), groupTop + 25,
                    cardWidth, groupBottom - groupTop - 37, realm,
                    inGame && realm.address().equals(current), realm.address().equals(last),
                    b -> connect(realm));
            cards.add(m_142416_(button));
        }
        if (pages > 1) {
            m_142416_(new OrnateButton(left + contentWidth - 60, groupTop + 4, 24, 17,
                    "‹", b -> { page = (page + pages - 1) % pages; rebuild(); }));
            m_142416_(new OrnateButton(left + contentWidth - 31, groupTop + 4, 24, 17,
                    "›", b -> { page = (page + 1) % pages; rebuild(); }));
        }
        int navigationWidth = Math.min(contentWidth, 390);
        int navigationLeft = (f_96543_ - navigationWidth) / 2;
        int navigationTop = groupBottom + 11;
        if (!inGame) {
            // After two 8-pixel gaps, the three buttons split the row 43%, 31% and the rest. A
            // 390-pixel row gives widths of 160, 115 and 99.
            int secondary = (navigationWidth - 16) * 43 / 100;
            m_142416_(new OrnateButton(navigationLeft, navigationTop, secondary, 23,
                    "Other servers", b -> ClientIntegration.openVanilla(
                            new JoinMultiplayerScreen(parent))));
            int middle = (navigationWidth - 16) * 31 / 100;
            refresh = m_142416_(new OrnateButton(navigationLeft + secondary + 8,
                    navigationTop, middle, 23,
                    "Refresh", b -> RealmService.INSTANCE.refresh()));
            m_142416_(new OrnateButton(navigationLeft + secondary + middle + 16,
                    navigationTop, navigationWidth - secondary - middle - 16, 23,
                    "Back", b -> m_7379_()));
            // Sized to its text plus 15 pixels and right-aligned under the Back button.
            int preferenceWidth = f_96547_.m_92895_("Don't show again") + 15;
            SelectorPreferenceButton preference = m_142416_(new SelectorPreferenceButton(
                    navigationLeft + navigationWidth - preferenceWidth, groupBottom + 37, preferenceWidth,
                    ClientIntegration.preferences().skipSelector(),
                    skip -> ClientIntegration.preferences().setSkipSelector(skip)));
            preference.m_257544_(Tooltip.m_257550_(Component.m_237113_("Open the normal multiplayer screen next time. Use Official realms there to turn this menu back on.")));
        } else {
            int width = (navigationWidth - 8) / 2;
            refresh = m_142416_(new OrnateButton(navigationLeft, navigationTop, width, 23, "Refresh",
                    b -> RealmService.INSTANCE.refresh()));
            m_142416_(new OrnateButton(navigationLeft + width + 8, navigationTop, width, 23,
                    "Return to game", b -> m_7379_()));
        }
        // Restore focus to the button with the same label after the widgets were recreated
        if (focusedLabel != null) {
            // Every button whose label matches gets focus in turn, so when labels repeat the last
            // match keeps it.
            for (GuiEventListener child : m_6702_()) {
                if (child instanceof Button button && button.m_6035_().equals(focusedLabel)) {
                    m_7522_(button);
                }
            }
        }
    }

    @Override
    public void m_86600_() {
        RealmService.INSTANCE.poll();
        // Widgets are rebuilt only when the list really changed, so focus and page survive
        // ordinary ticks.
        if (!displayed.equals(RealmService.INSTANCE.realms())) rebuild();
        for (RealmButton card : cards) card.updateStatus();
        // Refresh stays disabled while a refresh is running.
        refresh.f_93623_ = !RealmService.INSTANCE.refreshing();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        AnimatedBackdrop.INSTANCE.render(g, f_96543_, f_96544_);
        if (firstRenderNanos == 0L) firstRenderNanos = System.nanoTime();
        // Fade and slide the interface in after the first frame
        float progress = Math.min(1f, (System.nanoTime() - firstRenderNanos) / 380_000_000f);
        float eased = progress * progress * (3f - 2f * progress);
        float rise = (1f - eased) * 8f;
        g.m_280262_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, rise, 40f);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableDepthTest();
        RenderSystem.setShaderColor(1f, 1f, 1f, eased);
        // The pose pop and the shader colour reset sit in finally so a failure while drawing
        // cannot leave later drawing shifted or translucent.
        try {
            // The mouse is shifted by the same rise so hover tests match where the widgets are
            // drawn.
            renderInterface(g, mouseX, mouseY - Math.round(rise), partialTick);
            g.m_280262_();
        } finally {
            g.m_280168_().m_85849_();
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
            RenderSystem.enableDepthTest();
        }
    }

    private void renderInterface(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int logoWidth = Math.min(300, f_96543_ * 3 / 5);
        // Keeps the logo at the 299 by 53 aspect ratio: a width of 300 gives a height of 53.
        int logoHeight = logoWidth * 53 / 299;
        int logoTop = f_96544_ < 280 ? 5 : Math.max(14, groupTop - 97);
        g.m_280411_(LOGO, (f_96543_ - logoWidth) / 2, logoTop, logoWidth, logoHeight,
                0f, 0f, 299, 53, 299, 53);
        int headerTop = f_96544_ < 280 ? 48 : groupTop - 45;
        centered(g, "ONE CHARACTER. EVERY REGION.", headerTop, 0xFFDBC29C);
        centered(g, "Inventory, skills and progress travel with you.", headerTop + 15, 0xFFBAB0A2);
        panel(g, left, groupTop, contentWidth, groupBottom - groupTop);
        g.m_280056_(f_96547_, "OFFICIAL REALMS", left + 12, groupTop + 10, 0xFFD8BC8C, false);
        Optional<ServerDirectory.Realm> realmOfReturn = displayed.stream()
                .filter(realm -> realm.address().equals(ClientIntegration.lastPlayed())).findFirst();
        // Matches the pager arrows, which exist only when there are more than three realms.
        int pagerSpace = displayed.size() > 3 ? 64 : 12;
        String badge = realmOfReturn
                .map(realm -> "Last played · " + (contentWidth < 400 ? realm.region() : realm.label()))
                .orElse("CRAFT DOWN UNDER");
        int title = f_96547_.m_92895_("OFFICIAL REALMS");
        int badgeRight = left + contentWidth - pagerSpace;
        // The badge shows only when it fits beside the title with 36 pixels to spare. Without a
        // last-played realm, it also needs a panel wider than 360.
        if ((realmOfReturn.isPresent() || contentWidth > 360)
                && f_96547_.m_92895_(badge) + title + 36 < contentWidth - pagerSpace) {
            g.m_280056_(f_96547_, badge, badgeRight - f_96547_.m_92895_(badge), groupTop + 10,
                    realmOfReturn.isPresent() ? 0xFFBFA46A : 0xFF948A7A, false);
        }
        if (displayed.isEmpty()) {
            centered(g, RealmService.INSTANCE.refreshing()
                            ? "Discovering the official realms…"
                            : "The realms will appear when the network returns.",
                    groupTop + (groupBottom - groupTop) / 2, 0xFFC7B99F);
        }
        // Widgets are drawn after the panel so the cards appear on top, and the links between
        // cards are drawn over both.
        super.m_88315_(g, mouseX, mouseY, partialTick);
        renderRealmLinks(g);
        String footer = RealmService.INSTANCE.directoryAvailable()
                ? "Progress shared across all official regions"
                : displayed.isEmpty() ? "Realm directory unavailable • retrying"
                : "Cached realms • retrying automatically";
        if (!inGame) {
            int bottomWidth = Math.min(contentWidth, 390);
            int availableHint = bottomWidth - f_96547_.m_92895_("Don't show again") - 39;
            // Falls back to ever shorter footers. If even the shortest does not fit beside the
            // preference toggle, no footer is drawn.
            if (f_96547_.m_92895_(footer) > availableHint) {
                footer = RealmService.INSTANCE.directoryAvailable() ? "Shared progress"
                        : displayed.isEmpty() ? "Retrying realms…" : "Cached realms • retrying";
            }
            if (f_96547_.m_92895_(footer) > availableHint && !RealmService.INSTANCE.directoryAvailable()) {
                footer = displayed.isEmpty() ? "Retrying…" : "Cached realms";
            }
            if (f_96547_.m_92895_(footer) <= availableHint) {
                g.m_280056_(f_96547_, footer, (f_96543_ - bottomWidth) / 2, groupBottom + 40, 0xFF958B7C, false);
            }
        } else {
            centered(g, footer, Math.min(f_96544_ - 12, groupBottom + 39), 0xFF958B7C);
        }
    }

    private void renderRealmLinks(GuiGraphics g) {
        // One link is drawn per pair of neighbouring cards, centred in their gap: a card ending at
        // 200 next to one starting at 216 puts the link at x = 208.
        for (int i = 1; i < cards.size(); i++) {
            RealmButton left = cards.get(i - 1);
            RealmButton right = cards.get(i);
            int x = (left.m_252754_() + left.m_5711_() + right.m_252754_()) / 2;
            int y = left.m_252907_() + left.m_93694_() / 2;
            g.m_280509_(x - 9, y - 5, x + 9, y + 6, 0xEE101113);
            g.m_280509_(x - 7, y - 3, x - 2, y - 2, 0xFFB99668);
            g.m_280509_(x - 8, y - 2, x - 7, y + 2, 0xFF9A7656);
            g.m_280509_(x - 7, y + 2, x - 2, y + 3, 0xFF795B44);
            g.m_280509_(x - 2, y - 2, x - 1, y + 2, 0xFFB99668);
            g.m_280509_(x + 2, y - 3, x + 7, y - 2, 0xFFB99668);
            g.m_280509_(x + 1, y - 2, x + 2, y + 2, 0xFF9A7656);
            g.m_280509_(x + 7, y - 2, x + 8, y + 2, 0xFFB99668);
            g.m_280509_(x + 2, y + 2, x + 7, y + 3, 0xFF795B44);
            g.m_280509_(x - 4, y - 1, x + 5, y, 0xFFCFAD7C);
            g.m_280509_(x - 4, y, x + 5, y + 1, 0xFF8D644C);
        }
    }

    private void centered(GuiGraphics g, String text, int y, int color) {
        // Text too wide for the screen less 22 pixels is wrapped and drawn 10 pixels per line,
        // starting at y.
        if (f_96547_.m_92895_(text) > f_96543_ - 22) {
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(text), f_96543_ - 22);
            for (FormattedCharSequence line : lines) {
                g.m_280364_(f_96547_, line, f_96543_ / 2, y, color);
                y += 10;
            }
        } else {
            g.m_280137_(f_96547_, text, f_96543_ / 2, y, color);
        }
    }

    /**
     * Draws a bordered, shaded box with a rule 22 pixels below its top and an 8 by 2 accent at
     * each corner.
     */
    static void panel(GuiGraphics g, int left, int top, int width, int height) {
        g.m_280509_(left, top, left + width, top + height, 0xFF59433B);
        g.m_280024_(left + 1, top + 1, left + width - 1, top + height - 1,
                0xC0191718, 0xDE090B0C);
        g.m_280509_(left + 8, top + 22, left + width - 8, top + 23, 0xFF52332F);
        int accent = 0xFFB99668;
        for (int cornerX : new int[] {left, left + width - 8}) {
            for (int cornerY : new int[] {top, top + height - 2}) {
                g.m_280509_(cornerX, cornerY, cornerX + 8, cornerY + 2, accent);
            }
        }
    }

    private void connect(ServerDirectory.Realm realm) {
        // Ignores a realm that has left the service's list since its card was built.
        if (!RealmService.INSTANCE.realms().contains(realm)) return;
        ServerData data = new ServerData("Soulrend [" + realm.region() + "]", realm.address(), false);
        // The new selector is built as the out-of-game variant with a fresh title screen as its
        // parent, since the world being left is gone after connecting.
        RealmScreen selector = new RealmScreen(new TitleScreen(), false);
        // When a level is loaded, it is shut down first and the selector is passed along as the
        // screen to show.
        if (f_96541_.f_91073_ != null) {
            f_96541_.f_91073_.m_7462_();
            f_96541_.m_91320_(selector);
        }
        ConnectScreen.m_278792_(selector, f_96541_,
                ServerAddress.m_171864_(realm.address()), data, false);
    }

    @Override
    public void m_7379_() {
        // A selector opened in game whose level has since gone returns to the title screen rather
        // than to its parent.
        f_96541_.m_91152_(inGame && f_96541_.f_91073_ == null ? new TitleScreen() : parent);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
