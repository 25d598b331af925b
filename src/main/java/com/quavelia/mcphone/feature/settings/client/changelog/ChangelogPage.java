/*
 * Draws a scrollable list of changelog releases, either inline or as a popup with a dimmed
 * backdrop and a close button. open() stores the releases and resets scroll and the layout cache.
 * render() recomputes the frame geometry, rebuilds wrapped rows only when font, width, language or
 * palette change, draws the visible rows and rebuilds the clickable link boxes. mouseClicked() and
 * scroll() rely on the geometry and link boxes left by the last render().
 */
package com.quavelia.mcphone.feature.settings.client.changelog;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.FontPreset;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.Util;

/**
 * 更新日志页面：可滚动显示各版本条目，支持弹窗模式与链接点击。
 */
public final class ChangelogPage {
    private List<Changelog.Release> releases = List.of();
    /**
     * Pixel offset into the row list, kept within 0..maxScroll by render() and scroll().
     */
    private int scroll;
    private int maxScroll;
    private int left;
    private int top;
    private int width;
    private int bottom;
    private int textTop;
    private int textBottom;
    private boolean modal;
    private List<Row> rows = List.of();
    private Font layoutFont;
    private int layoutWidth;
    private String layoutLanguage;
    private FontPreset layoutPalette;
    /**
     * Screen rectangles of the link rows drawn in the last frame; cleared whenever they may no
     * longer match row positions.
     */
    private final List<LinkHit> links = new ArrayList<>();
    private static final int CLOSE_INSET = 3;

    public void open(List<Changelog.Release> values) {
        releases = values;
        scroll = 0; maxScroll = 0; rows = List.of();
        // Nulling the cached font forces the next render to lay out again, even if width, language
        // and palette are unchanged.
        layoutFont = null; links.clear();
    }

    public void render(PhoneGraphics g, int x, int y, int w, int h, int statusH, int navH,
                       Font font, boolean popup, double mx, double my) {
        modal = popup;
        int inset = popup ? 6 : 4;
        left = x + inset; top = y + statusH + (popup ? 8 : 4);
        width = w - (left - x) * 2; bottom = y + h - navH - (popup ? 8 : 2);
        if (popup) {
            g.fill(x, y, x + w, y + h, 0xCC000000);
            g.fill(left - 1, top - 1, left + width + 1, bottom + 1, 0x44FFFFFF);
            g.fill(left, top, left + width, bottom, FontPalette.current().darkText() ? 0xFFF4F1F5 : 0xFF29252F);
        }
        g.drawString(font, Component.translatable("mcphone.changelog.title"),
                left + 4, top + 3, FontPalette.title(), false);
        textTop = top + 9 + font.lineHeight;
        textBottom = bottom - (popup ? font.lineHeight + 12 : 3);
        int textWidth = width - 12;
        String language = Minecraft.getInstance().options.languageCode;
        layout(font, textWidth, language);
        int row = font.lineHeight + 2;
        // With a 9-pixel font each row is 11 high; 30 rows in a 200-pixel area give maxScroll 330
        // - 200 = 130, and 0 when everything fits.
        maxScroll = Math.max(0, rows.size() * row - (textBottom - textTop));
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        links.clear();
        GuiUtil.enableScissor(g, left + 3, textTop, left + width - 3, textBottom);
        try {
            // Only rows overlapping the viewport are visited: at scroll 130 with 11-pixel rows and
            // a 200-pixel area, first is 11 and last is min(30, 340 / 11) = 30.
            int first = scroll / row, last = Math.min(rows.size(), (scroll + textBottom - textTop + row - 1) / row);
            for (int i = first; i < last; i++) {
                Row r = rows.get(i);
                int ty = textTop + i * row - scroll;
                if (ty + row <= textTop || ty >= textBottom) continue;
                g.drawString(font, r.text(), left + 5, ty, r.color(), false);
                // The hit box is clipped to the text area and to the row's drawn width, so a
                // partly scrolled-out link responds only where it is visible.
                if (r.url() != null) links.add(new LinkHit(left + 5, Math.max(textTop, ty),
                        Math.min(textWidth, font.width(r.text())), Math.min(textBottom, ty + row)
                        - Math.max(textTop, ty), r.url()));
            }
        } finally {
            g.disableScissor();
        }
        if (maxScroll > 0) {
            int track = textBottom - textTop;
            // The thumb shrinks as content grows but stays at least 8 pixels; track 200 and
            // maxScroll 130 give 40000 / 330 = 121, and at scroll 130 its top is textTop + 79.
            int thumb = Math.max(8, track * track / (track + maxScroll));
            int thumbTop = textTop + (track - thumb) * scroll / maxScroll;
            g.fill(left + width - 3, textTop, left + width - 2, textBottom, 0x22FFFFFF);
            g.fill(left + width - 3, thumbTop, left + width - 2, thumbTop + thumb, FontPalette.subtle());
        }
        if (popup) drawCloseButton(g, font, mx, my);
    }

    private void drawCloseButton(PhoneGraphics g, Font font, double mx, double my) {
        int x = left + CLOSE_INSET, y = textBottom + CLOSE_INSET;
        // The button fills the band between textBottom and bottom, inset by 3; in popup mode that
        // band is lineHeight + 12 high, so the button is lineHeight + 6.
        int w = width - CLOSE_INSET * 2, h = bottom - textBottom - CLOSE_INSET * 2;
        boolean hovered = hitsCloseButton(mx, my);
        boolean dark = FontPalette.current().darkText();
        int fill = dark ? (hovered ? 0x30000000 : 0x14000000) : (hovered ? 0x55FFFFFF : 0x22FFFFFF);
        g.fill(x, y, x + w, y + h, fill);
        if (hovered) g.renderOutline(x, y, w, h, dark ? 0x55000000 : 0x66FFFFFF);
        String label = Component.translatable("mcphone.changelog.close").getString();
        g.drawString(font, label, x + (w - font.width(label)) / 2, y + (h - font.lineHeight) / 2,
                hovered ? FontPalette.title() : FontPalette.body(), false);
    }

    private boolean hitsCloseButton(double mx, double my) {
        // Gated on modal so the area below the text never acts as a button in inline mode.
        return modal && mx >= left + CLOSE_INSET && mx < left + width - CLOSE_INSET
                && my >= textBottom + CLOSE_INSET && my < bottom - CLOSE_INSET;
    }

    private void layout(Font font, int textWidth, String language) {
        // Font and palette are compared by identity; on a cache hit the existing rows are kept.
        if (layoutFont == font && layoutWidth == textWidth && language.equals(layoutLanguage)
                && layoutPalette == FontPalette.current()) return;
        List<Row> out = new ArrayList<>();
        if (releases.isEmpty()) add(out, font, Component.translatable("mcphone.changelog.empty").getString(),
                textWidth, FontPalette.subtle(), null);
        for (Changelog.Release release : releases) {
            // The "next" version shows the translated upcoming label; every other version gets a
            // "v" prefix.
            String version = release.version().equals("next")
                    ? Component.translatable("mcphone.changelog.upcoming").getString() : "v" + release.version();
            add(out, font, version, textWidth, FontPalette.title(), null);
            if (!release.date().isBlank()) add(out, font, release.date(), textWidth, FontPalette.subtle(), null);
            for (Changelog.Section section : release.sections(language)) {
                add(out, font, section.title(), textWidth, FontPalette.notice(), null);
                for (String text : section.entries()) {
                    ChangelogText.Entry entry = ChangelogText.parse(text);
                    add(out, font, "• " + entry.text(), textWidth, FontPalette.body(), null);
                    // Every wrapped line of a link carries its URL, so each of those lines is
                    // clickable.
                    for (ChangelogText.Link link : entry.links()) add(out, font,
                            "↗ " + link.label(), textWidth, FontPalette.link(), link.url());
                    // A blank row follows each entry and another follows each release, giving
                    // vertical gaps.
                    out.add(new Row(FormattedCharSequence.EMPTY, 0, null));
                }
            }
            out.add(new Row(FormattedCharSequence.EMPTY, 0, null));
        }
        // Rows are copied into an immutable list and the cache key is saved; links are cleared
        // because their boxes belonged to the old rows.
        rows = List.copyOf(out); layoutFont = font; layoutWidth = textWidth;
        layoutLanguage = language; layoutPalette = FontPalette.current(); links.clear();
    }

    private static void add(List<Row> out, Font font,
                            String text, int width, int color, String url) {
        // Font.split wraps the text to the given width, giving one Row per resulting line, all
        // sharing the same color and URL.
        for (FormattedCharSequence line : font.split(Component.literal(text), width))
            out.add(new Row(line, color, url));
    }

    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0) return false;
        // Returns true for the close button so the caller can close the popup; opening a link
        // still returns false.
        if (hitsCloseButton(mx, my)) return true;
        for (LinkHit link : links) if (link.contains(mx, my)) {
            Util.getPlatform().openUri(link.url());
            break;
        }
        return false;
    }

    public void scroll(double mx, double my, double delta) {
        if (mx >= left && mx < left + width && my >= textTop && my < textBottom) {
            // Each unit of wheel delta moves 24 pixels, and a positive delta scrolls toward the
            // top; the result is clamped to 0..maxScroll.
            scroll = Math.max(0, Math.min(maxScroll, scroll - (int) (delta * 24)));
            // The link boxes no longer match the row positions until the next render rebuilds
            // them.
            links.clear();
        }
    }

    private record Row(FormattedCharSequence text, int color, String url) {}

    private record LinkHit(int x, int y, int width, int height, String url) {
        boolean contains(double mx, double my) {
            return mx >= x && mx < x + width && my >= y && my < y + height;
        }
    }
}
