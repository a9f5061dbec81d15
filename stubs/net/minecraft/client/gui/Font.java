// Stand-in for Minecraft's Font: every character is 6 px wide, so layout can be followed by hand.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class Font {
    private static final int ADVANCE = 6;

    public int m_92895_(String text) {
        return text.length() * ADVANCE;
    }

    /** The longest start of the text that fits the width. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.min(text.length(), Math.max(0, width / ADVANCE)));
    }

    /** Wraps at spaces into lines that fit the width; a word longer than a line is cut. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (m_92895_(joined) <= width) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) {
                lines.add(new FormattedCharSequence(line));
            }
            line = m_92834_(word, width);
        }
        lines.add(new FormattedCharSequence(line));
        return lines;
    }
}
