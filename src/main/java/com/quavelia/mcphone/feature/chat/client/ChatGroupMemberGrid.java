/*
 * Lays out and draws a scrollable grid of group members, each cell a 16-pixel avatar over a scaled
 * name, followed by one invitation cell after the last member shown. The static layout method
 * turns an area, a member count and a row offset into cells; render calls it each frame and keeps
 * the cells, the member list, the area and the scroll bounds it used. memberClicked, inviteClicked
 * and scroll then work against that saved state, so they only see cells after a render has run.
 * close clears the saved state and resets scrolling.
 */
package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.core.client.FontPalette;
import com.quavelia.mcphone.core.client.PlayerAvatar;
import com.quavelia.mcphone.feature.chat.group.GroupMember;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Square member avatar grid with names and an invitation cell. */
final class ChatGroupMemberGrid {
    /**
     * Height of each grid row in pixels; the visible row count is the area height divided by this.
     */
    static final int ROW_HEIGHT = 28;

    /**
     * Index into the member list, or a negative value for the invitation cell.
     */
    record Cell(int member, ChatLayout.Rect bounds) {
        boolean invite() { return member < 0; }
    }
    /**
     * Cells and members from the last render, kept so clicks resolve against exactly what was
     * drawn.
     */
    private List<Cell> cells = List.of();
    private List<GroupMember> renderedMembers = List.of();
    private ChatLayout.Rect area;
    private int offset;
    /**
     * Largest row offset allowed by the last render; zero means everything fits and scrolling is
     * off.
     */
    private int maximum;
    /** Returns adaptive columns keyed to the available width. */
    static int columns(int width) { return Math.max(1, Math.min(5, width / 24)); }
    /** Returns the x at which a 16-pixel avatar is centered in the cell. */
    static float avatarX(ChatLayout.Rect cell) {
        return cell.x() + (cell.width() - 16) / 2.0F;
    }
    /** Returns how many members fit in two rows next to the invitation slot. */
    static int previewCount(int width) { return columns(width) * 2 - 1; }
    /** Returns stable visible cells with the invitation in the final slot. */
    static List<Cell> layout(ChatLayout.Rect area, int members, boolean expanded, int offset) {
        // One column per 24 pixels, capped at 1 to 5; a width of 100 gives 4 columns.
        int columns = columns(area.width());
        int rows = Math.max(0, area.height() / ROW_HEIGHT);
        // Collapsed, at most two rows are used with one slot kept for the invitation: 4 columns, 2
        // rows and 10 members show 7 members.
        int shown = expanded
                ? members
                : Math.min(members, Math.max(0, columns * Math.min(2, rows) - 1));
        // Rows needed for shown members plus the invitation, rounded up, minus visible rows.
        // Expanded with 10 members in 4 columns and 2 rows gives ceil(11/4) - 2 = 1.
        int max = Math.max(0, (shown + 1 + columns - 1) / columns - rows);
        // Offset is in rows, so the first index is a multiple of the column count.
        int first = Math.max(0, Math.min(offset, max)) * columns;
        ArrayList<Cell> out = new ArrayList<>();
        // Index shown itself is the invitation slot, so it is always last, after every member.
        for (int i = first; i <= shown && i < first + rows * columns; i++) {
            int col = i % columns;
            int row = (i - first) / columns;
            // Edges come from integer division of the full width, so leftover pixels spread across
            // columns and cells meet without gaps.
            int x = area.x() + col * area.width() / columns;
            int end = area.x() + (col + 1) * area.width() / columns;
            out.add(new Cell(i == shown ? -1 : i, new ChatLayout.Rect(
                    x, area.y() + row * ROW_HEIGHT, end - x, ROW_HEIGHT)));
        }
        return List.copyOf(out);
    }
    void render(GuiGraphics g, Font font, List<GroupMember> members,
            ChatLayout.Rect next, boolean expanded, int mx, int my) {
        area = next;
        // Copied so memberClicked indexes the same list the cells were built from, even if the
        // caller's list changes.
        renderedMembers = List.copyOf(members);
        // Repeats the visible count and maximum from layout so offset can be clamped before laying
        // out.
        int shown = expanded
                ? members.size()
                : Math.min(members.size(), Math.max(0, columns(next.width()) *
                Math.min(2, next.height() / ROW_HEIGHT) - 1));
        maximum = Math.max(0, (shown + 1 + columns(next.width()) - 1) / columns(next.width())
                - next.height() / ROW_HEIGHT);
        offset = Math.max(0, Math.min(offset, maximum));
        cells = layout(next, members.size(), expanded, offset);
        for (Cell cell : cells) {
            ChatLayout.Rect b = cell.bounds(); int y = b.y() + 1;
            String label = cell.invite()
                    ? Component.translatable("mcphone.chat.group.invite").getString()
                    : members.get(cell.member()).name();
            // The pop sits in finally so a failing draw cannot leave the translation on the pose
            // stack.
            g.pose().pushPose();
            try {
                g.pose().translate(avatarX(b), y, 0.0F);
                if (cell.invite()) {
                    ChatUi.glass(g, ChatGlass.Surface.BUTTON, 0, 0, 16, 16, b.contains(mx, my));
                    ChatUi.sizedIcon(g, ChatUi.Icon.ADD, 4, 4, 8,
                            b.contains(mx, my) ? ChatUi.accent() : FontPalette.body());
                } else {
                    PlayerAvatar.draw(
                            g, members.get(cell.member()).id(), 0, 0, 16);
                }
            } finally {
                g.pose().popPose();
            }
            float labelScale = 0.60F;
            String shownLabel =
                    ChatUi.truncate(font, label, b.width() - 2, labelScale);
            ChatUi.buttonText(g, font, shownLabel, b.x() + b.width() / 2.0F,
                    y + 17 + 4, labelScale, FontPalette.subtle());
        }
    }
    /**
     * Only the left button counts; the invitation cell and empty space return null.
     */
    UUID memberClicked(double mx, double my, int button) {
        if (button != 0) return null;
        for (Cell cell : cells) {
            if (!cell.invite() && cell.bounds().contains(mx, my)) {
                return renderedMembers.get(cell.member()).id();
            }
        }
        return null;
    }
    boolean inviteClicked(double mx, double my, int button) {
        return button == 0 && cells.stream().anyMatch(
                c -> c.invite() && c.bounds().contains(mx, my));
    }
    boolean scroll(double mx, double my, double amount) {
        if (area == null || !area.contains(mx, my) || amount == 0 || maximum == 0) {
            return false;
        }
        int old = offset;
        // A positive amount moves up one row, a negative one moves down, within 0 to maximum.
        offset = Math.max(0, Math.min(maximum, offset + (amount > 0 ? -1 : 1)));
        return old != offset;
    }
    /**
     * Clearing area makes scroll return false until the next render.
     */
    void close() {
        cells = List.of();
        renderedMembers = List.of();
        area = null;
        maximum = 0;
        offset = 0;
    }
}
