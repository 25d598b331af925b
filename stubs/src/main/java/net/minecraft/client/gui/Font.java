// Stand-in for Minecraft's net.minecraft.client.gui.Font: measures with a fixed advance per
// character, splits and wraps text.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /** Width of every character (code point), spacing included. */
    public static final int ADVANCE = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * ADVANCE;
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest prefix of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int fit = Math.max(0, maxWidth) / ADVANCE;
        return fit >= text.codePointCount(0, text.length()) ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /**
     * Wraps text into lines of at most maxWidth: line breaks are kept, lines break at the last
     * space that fits (the space is dropped), and a word longer than a line is cut.
     */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int max = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String rest : text.getString().split("\n", -1)) {
            while (rest.codePointCount(0, rest.length()) > max) {
                int cut = rest.offsetByCodePoints(0, max);
                int space = rest.lastIndexOf(' ', cut);
                if (space > 0) {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, space)));
                    rest = rest.substring(space + 1);
                } else {
                    lines.add(FormattedCharSequence.forward(rest.substring(0, cut)));
                    rest = rest.substring(cut);
                }
            }
            lines.add(FormattedCharSequence.forward(rest));
        }
        return lines;
    }
}
