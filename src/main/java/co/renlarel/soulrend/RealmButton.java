/*
 * Draws one realm as a card-shaped button and keeps its tooltip, spoken label and clickable state
 * in step with the status the service reports. The constructor fixes the realm and its current and
 * last-played flags, then calls updateStatus so status is set before any render. The owning screen
 * calls updateStatus again on every tick. Rendering reads that status for the signal bars, player
 * count and availability line, and chooses a compact or full layout from the card height.
 */
package co.renlarel.soulrend;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

/** Card button for one realm, showing its region, player count and connection status. */
final class RealmButton extends Button {
    private final ServerDirectory.Realm realm;
    private final boolean current;
    private final boolean lastPlayed;
    /**
     * Fixed once from the constructor height: a card 100 pixels tall uses the compact layout, one
     * 105 tall uses the full one.
     */
    private final boolean compact;
    /**
     * Holds the last status applied by updateStatus; it is replaced only when the service reports
     * one that is not equal.
     */
    private StatusProbe.Status status;

    RealmButton(int x, int y, int width, int height, ServerDirectory.Realm realm,
                boolean current, boolean lastPlayed, Button.OnPress action) {
        super(x, y, width, height, Component.m_237113_("Join " + realm.label() + " (" + realm.region() + ")"),
                action, f_252438_);
        this.realm = realm;
        this.current = current;
        this.lastPlayed = lastPlayed;
        compact = height < 105;
        updateStatus();
    }

    void updateStatus() {
        StatusProbe.Status next = RealmService.INSTANCE.status(realm);
        // Returns early on an unchanged status, so the tooltip and label are rebuilt only when
        // something differs.
        if (next.equals(status)) return;
        status = next;
        // The card for the region being played is never clickable, and neither is a realm that
        // reports an incompatible version.
        f_93623_ = !current && status.compatible();
        String note = current ? "You are playing in this region."
                : !status.compatible() ? "This realm is running a different Minecraft version."
                : "Join this region with the same character, inventory, skills and progress.";
        m_257544_(Tooltip.m_257550_(Component.m_237113_(realm.label() + " • " + realm.address()
                + (lastPlayed ? "\nLast played region" : "") + "\n" + availabilityText() + "\n" + note
                + "\nConnection bars measure your route to the server network.")));
        // RealmScreen.rebuild finds the button to refocus by comparing these labels, so changing
        // this format changes which button regains focus. The player count is left out while
        // online is negative.
        m_93666_(Component.m_237113_((current ? "Current region: " : "Join ") + realm.label()
                + (lastPlayed ? ", last played" : "") + ", " + availabilityText()
                + (status.online() >= 0 ? ", " + status.online() + " players" : "")));
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        // Hover counts only while the card is clickable, so disabled cards keep their idle border
        // and colours.
        boolean hover = m_198029_() && f_93623_;
        int border = current ? 0xFFBFA46A : hover ? 0xFFD9B680 : 0xFF5C4940;
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, border);
        g.m_280024_(x, y, x + w, y + h, hover ? 0xF0392525 : 0xE51C1B1B, 0xF00C0D10);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0xFF795D48);
        g.m_280509_(x + 5, y + 4, x + w - 5, y + 5, lastPlayed ? 0xFFB99668 : hover ? 0xFFB34844 : 0xFF713A38);
        g.m_280509_(x + 1, h + y - 1, x + w - 1, h + y, 0xFF32282A);

        Font font = Minecraft.m_91087_().f_91062_;
        int top = y + (compact ? 10 : 19);
        g.m_280168_().m_85836_();
        float size = compact ? 1.3f : 2f;
        g.m_280168_().m_252880_(x + 10, top, 0);
        g.m_280168_().m_85841_(size, size, 1f);
        g.m_280056_(font, realm.region(), 0, 0, 0xFFE4CFAA, false);
        g.m_280168_().m_85849_();

        // The five bars span 14 pixels from their left edge, so they sit 12 pixels in from the
        // card's right edge.
        drawBars(g, x + w - 26, top + 2);
        int statusY = y + (compact ? 25 : 43);
        String name = font.m_92834_(realm.label(), w - 18);
        g.m_280056_(font, name, x + 9, statusY, 0xFFBDB1A6, false);

        int playersY = y + (compact ? 38 : 66);
        // A negative online count means no count is known and shows a dash. For example, 12 of 40
        // reads "12 / 40 players" in the full layout and "12 / 40" when compact.
        String playerText = status.online() >= 0 ? status.online() + " / "
                + status.maximum() + (compact ? "" : " players")
                : compact ? "—" : "Players —";
        g.m_280056_(font, font.m_92834_(playerText, w - 18), x + 9, playersY, 0xFFD0C5B8, false);

        String availability = availabilityText();
        int availabilityColor = status.availability() == StatusProbe.Availability.ONLINE
                ? 0xFF9FAE89 : 0xFFA59C93;
        if (compact) {
            // The compact card says "Unknown" rather than "Unreachable" to save room.
            availability = status.availability() == StatusProbe.Availability.UNREACHABLE
                    ? "Unknown" : availability;
            float scale = 0.7f;
            g.m_280168_().m_85836_();
            // Right-aligns the scaled text 9 pixels from the edge: text 60 pixels wide is drawn 42
            // wide at 0.7 scale, so it starts 51 pixels left of the right edge.
            g.m_280168_().m_252880_(x + w - 9 - font.m_92895_(availability) * scale, playersY + 1, 0);
            g.m_280168_().m_85841_(scale, scale, 1f);
            g.m_280056_(font, availability, 0, 0, availabilityColor, false);
            g.m_280168_().m_85849_();
        } else {
            g.m_280056_(font, font.m_92834_(availability, w - 18), x + 9, y + 81,
                    availabilityColor, false);
        }
        int actionY = y + h - (compact ? 16 : 20);
        g.m_280509_(x + 8, actionY - 6, x + w - 8, actionY - 5,
                hover ? 0xFF7D4944 : 0xFF3E3431);
        String action = current ? "Current region" : !status.compatible() ? "Unavailable"
                : lastPlayed ? "Return to realm ›" : "Enter realm  ›";
        g.m_280137_(font, action, x + w / 2, actionY,
                current ? 0xFFBFA46A : hover ? 0xFFFFE0B0 : 0xFFBFAA8C);
    }

    private String availabilityText() {
        // Only ONLINE is split by compatibility. Any availability other than ONLINE or CHECKING
        // reads as "Unreachable".
        return status.availability() == StatusProbe.Availability.ONLINE
                ? status.compatible() ? "Online" : "Version mismatch"
                : status.availability() == StatusProbe.Availability.CHECKING ? "Checking…" : "Unreachable";
    }

    private void drawBars(GuiGraphics g, int x, int y) {
        // Latency under 150 lights all five bars and each higher band drops one, down to one bar
        // at 1000 or more. For example, 320 gives 3 bars, and any status that is not ONLINE gives
        // 0.
        int strength = status.availability() != StatusProbe.Availability.ONLINE ? 0
                : status.latency() < 150 ? 5
                : status.latency() < 300 ? 4 : status.latency() < 600 ? 3 : status.latency() < 1000 ? 2 : 1;
        for (int i = 0; i < 5; i++) {
            // Bar i starts 3 pixels further right and 2 pixels higher than the one before, with
            // every bar ending at y + 12. Bar 0 is 2 pixels tall and bar 4 is 10.
            g.m_280509_(x + i * 3, y + 10 - i * 2, x + i * 3 + 2, y + 12,
                    i < strength ? 0xFFA7B68A : 0xFF4D4944);
        }
        if (status.availability() == StatusProbe.Availability.UNREACHABLE) {
            g.m_280056_(Minecraft.m_91087_().f_91062_, "?", x + 6, y + 15, 0xFFBBA28D, false);
        }
    }
}
