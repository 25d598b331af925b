package com.quavelia.mcphone.core.client;

import java.util.List;

/** Geometry of the home grid and the folder panel, and the paging rules both share. */
public final class HomeLayout {
    public static final int STATUS_HEIGHT = 14;
    private static final int ICON = 24;
    private static final int ROW = 36;
    private static final int PAGE_MARKER = 14;
    private static final int PANEL_PAD = 6;
    private static final int FOOTER = 13;
    /** Between the rows and the footer: the picker's page control, drawn 10 above the footer. */
    private static final int PAGER = 11;
    private static final int RENAME_ROOM = 20;

    private HomeLayout() {}

    /** Rows of icon cells: slot 0 is top-left, counted along the rows of one page. */
    public record Grid(int left, int top, int columns, int rows, int pitch, int rowHeight, int iconSize) {
        public int pageSize() { return columns * rows; }

        public int width() { return columns * pitch; }

        public int x(int slot) { return left + slot % columns * pitch + (pitch - iconSize) / 2; }

        public int y(int slot) { return top + slot / columns * rowHeight + 2; }

        /** The slot whose cell holds the point, or -1 outside the rows. */
        public int hit(double x, double y) {
            if (x < left || y < top || x >= left + width() || y >= top + rows * rowHeight) return -1;
            return (int) ((y - top) / rowHeight) * columns + (int) ((x - left) / pitch);
        }

        public int slotAt(double x, double y) {
            return HomeLayout.slotAt(x, y, left, top, pitch, rowHeight, columns, rows);
        }
    }

    /** The frosted folder panel (rows, footer) under its title. */
    public record FolderGrid(Grid grid, int panelLeft, int panelTop, int panelWidth, int panelHeight) {
        public int left() { return grid.left(); }

        public int top() { return grid.top(); }

        public int width() { return grid.width(); }

        public int columns() { return grid.columns(); }

        public int rows() { return grid.rows(); }

        public int pitch() { return grid.pitch(); }

        public int rowHeight() { return grid.rowHeight(); }

        public int iconSize() { return grid.iconSize(); }

        public int pageSize() { return grid.pageSize(); }

        public int x(int slot) { return grid.x(slot); }

        public int y(int slot) { return grid.y(slot); }

        public int hit(double x, double y) { return grid.hit(x, y); }

        public int titleLeft() { return panelLeft + PANEL_PAD + 2; }

        /** Above the panel, on the line of HomeFolderView's rename bar (14 tall, 2 above the panel). */
        public int titleY() { return panelTop - 13; }

        public int titleWidth() { return panelWidth - 2 * (PANEL_PAD + 2); }

        public int footerY() { return top() + rows() * rowHeight() + PAGER; }

        public int controlsLeft() { return left(); }

        public int controlsWidth() { return width(); }

        public float labelScale() { return 0.75F; }

        public boolean containsPanel(double x, double y) {
            return x >= panelLeft && x < panelLeft + panelWidth && y >= panelTop && y < panelTop + panelHeight;
        }
    }

    /** The home grid of a screen whose top-left corner is at left, top. */
    public static Grid homeGrid(DeviceMetrics metrics, int left, int top) {
        int columns = Math.max(1, metrics.contentWidth() / ROW);
        int pitch = metrics.contentWidth() / columns;
        int room = metrics.screenH() - STATUS_HEIGHT - 8 - PAGE_MARKER - metrics.bottomNavHeight();
        return new Grid(left + (metrics.contentWidth() - columns * pitch) / 2, top + STATUS_HEIGHT + 8,
                columns, Math.max(1, room / ROW), pitch, ROW, ICON);
    }

    public static FolderGrid folderGrid(DeviceMetrics metrics, int left, int top) {
        int panelWidth = Math.min(metrics.contentWidth() - 16, 180);
        int columns = Math.max(1, (panelWidth - 2 * PANEL_PAD) / ROW);
        int pitch = (panelWidth - 2 * PANEL_PAD) / columns;
        int room = metrics.screenH() - STATUS_HEIGHT - metrics.bottomNavHeight() - RENAME_ROOM - 8;
        int rows = Math.max(1, Math.min(3, (room - 2 * PANEL_PAD - PAGER - FOOTER) / ROW));
        int panelHeight = 2 * PANEL_PAD + rows * ROW + PAGER + FOOTER;
        int panelLeft = left + (metrics.contentWidth() - panelWidth) / 2;
        int panelTop = top + Math.max(STATUS_HEIGHT + RENAME_ROOM, (metrics.screenH() - panelHeight) / 2);
        Grid grid = new Grid(panelLeft + (panelWidth - columns * pitch) / 2, panelTop + PANEL_PAD,
                columns, rows, pitch, ROW, ICON);
        return new FolderGrid(grid, panelLeft, panelTop, panelWidth, panelHeight);
    }

    /** Pages needed for count items: 0 when there are none. */
    public static int pageCount(int count, int pageSize) {
        return (count + pageSize - 1) / pageSize;
    }

    /** The page kept within the pages there are (0 when there are none). */
    public static int clampPage(int page, int count, int pageSize) {
        return Math.max(0, Math.min(page, pageCount(count, pageSize) - 1));
    }

    /** Moves the item at from to index to (clamped), in place. */
    public static <T> void reorder(List<T> list, int from, int to) {
        T item = list.remove(from);
        list.add(Math.max(0, Math.min(to, list.size())), item);
    }

    /** The slot nearest the point: its column and row are clamped to the grid. */
    public static int slotAt(double x, double y, int left, int top, int pitch, int rowHeight, int columns, int rows) {
        int column = Math.max(0, Math.min(columns - 1, (int) Math.floor((x - left) / pitch)));
        int row = Math.max(0, Math.min(rows - 1, (int) Math.floor((y - top) / rowHeight)));
        return row * columns + column;
    }

    /** The index a drop on that slot of that page lands at among count items. */
    public static int dropIndex(int page, int slot, int pageSize, int count) {
        return Math.max(0, Math.min(page * pageSize + slot, count - 1));
    }
}
