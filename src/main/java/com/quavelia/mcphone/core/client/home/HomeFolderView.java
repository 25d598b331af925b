/*
 * Runs an open home-screen folder: it draws a paged grid of the folder's apps plus an add tile,
 * and lets the user rename the folder, drag members to reorder them or out of the panel, and pick
 * home apps to add. The host screen calls open and then passes on render, tick, click, drag,
 * release, scroll, keyPressed and charTyped. The grid and font cached by render are what the input
 * handlers hit-test against, so clicks before the first render are ignored. The fields folderId,
 * picker, rename, page and selection decide which mode is active, and close resets all of them.
 * Folder data is reread from PhoneScreenRegistry on each call, so a folder removed elsewhere
 * closes the view at the next isOpen check.
 */
package com.quavelia.mcphone.core.client.home;

import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.core.client.DeviceMetrics;
import com.quavelia.mcphone.core.client.GuiUtil;
import com.quavelia.mcphone.core.client.HomeLayout;
import com.quavelia.mcphone.core.client.PhoneScreenRegistry;
import com.quavelia.mcphone.core.client.UnreadBadge;
import com.quavelia.mcphone.platform.ResourceIds;
import com.quavelia.mcphone.platform.client.EditBoxes;
import com.quavelia.mcphone.platform.client.port.PhoneEditBox;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/** Folder reader over the shared home backdrop: rename, grid, drag, picker. */
public final class HomeFolderView {
    /**
     * Screen-space geometry for the rename editor: an outer strip the width of the panel, plus the
     * text origin and a width given in title-scaled units; contains tests only the outer strip, at
     * the fixed RENAME_HEIGHT.
     */
    private record RenameBar(int left, int top, int width, int textLeft, int textTop, int textWidth) {
        boolean contains(double x, double y) {
            return HomeFolderView.contains(x, y, left, top, width, RENAME_HEIGHT);
        }
    }

    private static final int TEXT = 0xFFF5F6F8;
    private static final int ACCENT = 0xFFC3DEFF;
    private static final int MUTED_TEXT = 0xFFB9C3D6;
    private static final int HOVER = 0x445883BF;
    /**
     * HOVER and SELECTED are translucent ARGB fills so the icon under them stays visible.
     */
    private static final int SELECTED = 0x895691CE;
    private static final int ADD_ICON_TEXTURE_SIZE = 40;
    private static final ResourceLocation ADD_ICON = ResourceIds.create("mcphone",
            "textures/phone/home_folder_add.png");
    private static final ResourceLocation ADD_ICON_HOVER = ResourceIds.create("mcphone",
            "textures/phone/home_folder_add_hover.png");
    /**
     * Sentinel id mixed into the tile list for the add tile; it is matched by equals and is never
     * dragged, selected or passed to the registry.
     */
    private static final String ADD_TILE = "+";
    private static final int FOOTER_HEIGHT = 13;
    private static final float TITLE_SCALE = 1.25F;
    private static final int RENAME_HEIGHT = 14;
    private static final int RENAME_GAP = 2;

    /**
     * Tracks the press and drag gesture on grid tiles; every mode change cancels it so a
     * half-finished gesture cannot carry over.
     */
    private final HomeInput input = new HomeInput(3, 24);
    /**
     * Insertion order is kept, so apps are added to the folder in the order they were tapped, and
     * a set rules out duplicates.
     */
    private final Set<String> selection = new LinkedHashSet<>();
    private String folderId;
    private boolean picker;
    private PhoneEditBox rename;
    private int page;
    /**
     * Grid page saved when the picker opens, so closePicker can return to it after the picker used
     * its own paging.
     */
    private int folderPage;
    private HomeLayout.FolderGrid grid;
    private Font font;

    /**
     * Closing first clears any state left from a previous folder; an unknown id leaves the view
     * closed.
     */
    public void open(String id) {
        close();
        if (PhoneScreenRegistry.homeFolder(id) != null) folderId = id;
    }

    public boolean isOpen() {
        // Closes itself when the folder has been removed from the registry since it was opened.
        if (folderId != null && PhoneScreenRegistry.homeFolder(folderId) == null) close();
        return folderId != null;
    }

    public boolean isRenaming() {
        return rename != null;
    }

    public void close() {
        folderId = null;
        grid = null;
        rename = null;
        picker = false;
        selection.clear();
        page = 0;
        input.cancel();
    }

    public void cancelInput() {
        input.cancel();
    }

    /**
     * Unwinds one layer per call: an open rename is dropped without saving, then the picker
     * closes, then the folder; while a drag is active only the drag is cancelled.
     */
    public void back() {
        if (rename != null) rename = null;
        else if (picker) closePicker();
        else if (!input.dragging()) close();
        input.cancel();
    }

    public void tick() {
        if (rename != null) EditBoxes.tick(rename);
    }

    public void render(PhoneGraphics g, int left, int top, DeviceMetrics metrics, Font font,
                       int mouseX, int mouseY, float partialTick, HomeBackdrop backdrop) {
        HomeArrangement.Folder folder = PhoneScreenRegistry.homeFolder(folderId);
        if (folder == null) return;
        this.font = font;
        List<String> tiles = tiles(folder);
        // Recomputed every frame and cached, because click, drag and release hit-test against this
        // grid.
        grid = HomeLayout.folderGrid(metrics, left, top);
        backdrop.drawFrostedPanel(g, grid);

        if (rename != null) {
            drawRenameBar(g, backdrop, mouseX, mouseY, partialTick);
        } else {
            drawTitle(g, folder, mouseX, mouseY);
        }

        // Clamped because the tile count can shrink between frames, for example after apps leave
        // the folder.
        page = HomeLayout.clampPage(page, tiles.size(), grid.pageSize());
        int start = page * grid.pageSize();
        int end = Math.min(tiles.size(), start + grid.pageSize());
        // Only an app tile counts as floating; the add tile can be pressed but never moved.
        String floating = input.dragging() && !ADD_TILE.equals(input.id()) ? input.id() : null;
        int pending = floating == null ? -1 : tiles.indexOf(floating);
        // While the dragged app is over the rows, a preview list shows the members in their
        // would-be order. Because that list holds members only, the add tile is re-appended when
        // the real list had one, keeping it last.
        if (pending >= 0 && withinRows(input.x(), input.y())) {
            List<String> preview = new ArrayList<>(folder.members());
            HomeLayout.reorder(preview, pending, memberDropIndex(input.x(), input.y(), preview.size()));
            if (tiles.size() > preview.size()) preview.add(ADD_TILE);
            tiles = preview;
        }

        for (int i = start; i < end; i++) {
            int slot = i - start;
            String id = tiles.get(i);
            int x = grid.x(slot);
            int y = grid.y(slot);
            // The dragged app's slot shows only a placeholder square; the app itself is drawn at
            // the cursor below.
            if (id.equals(floating)) {
                g.fill(x, y, x + grid.iconSize(), y + grid.iconSize(), HOVER);
            } else {
                boolean hovered = rename == null && !input.dragging()
                        && grid.hit(mouseX, mouseY) == slot;
                drawTile(g, id, x, y, hovered, partialTick);
            }
        }
        if (floating != null && pending >= 0) {
            int size = grid.iconSize();
            // Centred on the cursor and clamped to the content area; with size 24 and the cursor
            // at left + 5, x is left - 7 before clamping and left after.
            int x = Math.max(left, Math.min((int) input.x() - size / 2, left + metrics.contentWidth() - size));
            int y = Math.max(top, Math.min((int) input.y() - size / 2, top + metrics.screenH() - size));
            drawTile(g, floating, x, y, false, partialTick);
        }
        if (picker) drawActions(g, "mcphone.home.folder.done", !selection.isEmpty(), mouseX, mouseY);
        // Paging is hidden mid-drag because the preview list would give a misleading count.
        if (floating == null) drawPagination(g, tiles.size());
    }

    private void drawTitle(PhoneGraphics g, HomeArrangement.Folder folder, int mouseX, int mouseY) {
        // In picker mode the title is a translated prompt and is not clickable.
        String title = picker ? label("mcphone.home.folder.choose") : folder.name();
        boolean hovered = !picker && onTitle(mouseX, mouseY);
        g.pose().pushPose();
        g.pose().translate(grid.titleLeft(), grid.titleY(), 0);
        g.pose().scale(TITLE_SCALE, TITLE_SCALE, 1);
        // Text is drawn in scaled space, so the pixel width is divided by the scale: 100 px of
        // title allows 80 units of text.
        g.drawString(font, GuiUtil.truncate(font, title, (int) (grid.titleWidth() / TITLE_SCALE)), 0, 0,
                hovered ? ACCENT : TEXT, !picker);
        g.pose().popPose();
    }

    /** Screen-space rename editor, keeping the title's visual line and size. */
    private RenameBar renameBar() {
        // Sits above the panel by the editor height plus a gap, spanning the full panel width.
        int top = grid.panelTop() - RENAME_HEIGHT - RENAME_GAP;
        int textWidth = (int) (grid.titleWidth() / TITLE_SCALE);
        return new RenameBar(grid.panelLeft(), top, grid.panelWidth(),
                grid.titleLeft(), grid.titleY(), textWidth);
    }

    /** Draws the rename editor above the panel at title scale. */
    private void drawRenameBar(PhoneGraphics g, HomeBackdrop backdrop, int mouseX, int mouseY, float partialTick) {
        RenameBar bar = renameBar();
        backdrop.drawRenameSurface(g, bar.left(), bar.top(), bar.width(), RENAME_HEIGHT);
        rename.setWidth(bar.textWidth());
        g.pose().pushPose();
        try {
            g.pose().translate(bar.textLeft(), bar.textTop(), 0);
            g.pose().scale(TITLE_SCALE, TITLE_SCALE, 1);
            g.flush();
            // Mouse coordinates are mapped into the scaled local space so the edit box's hover
            // matches what is drawn.
            rename.render(g, (int) ((mouseX - bar.textLeft()) / TITLE_SCALE),
                    (int) ((mouseY - bar.textTop()) / TITLE_SCALE), partialTick);
        } finally {
            // Popping in finally keeps the pose stack balanced even if the edit box render throws.
            g.pose().popPose();
        }
    }

    private void drawTile(PhoneGraphics g, String id, int x, int y, boolean hovered, float partialTick) {
        int size = grid.iconSize();
        String name;
        if (ADD_TILE.equals(id)) {
            GuiUtil.drawTexture(g, hovered ? ADD_ICON_HOVER : ADD_ICON, x, y, size, size,
                    ADD_ICON_TEXTURE_SIZE, ADD_ICON_TEXTURE_SIZE);
            name = label("mcphone.home.folder.add");
        } else {
            IPhoneApp app = PhoneScreenRegistry.homeApp(id);
            // An id with no registered app draws nothing, not even a label.
            if (app == null) return;
            boolean selected = selection.contains(id);
            if (selected || hovered) {
                // The highlight overhangs the icon by 2 px; selection takes priority over hover.
                g.fill(x - 2, y - 2, x + size + 2, y + size + 2, selected ? SELECTED : HOVER);
            }
            app.renderIcon(g, x, y, size, partialTick);
            int count = UnreadBadge.count(app);
            if (count > 0) {
                // Counts over 99 are capped, so 150 shows "99+"; the badge is right-aligned to the
                // icon and overhangs it by 2 px.
                String badge = count > 99 ? "99+" : String.valueOf(count);
                UnreadBadge.draw(g, font, badge, x + size - UnreadBadge.width(font, badge) + 2, y - 2);
            }
            name = app.getDisplayName().getString();
        }
        GuiUtil.drawIconLabel(g, font, name, x, y, size, grid.pitch() - 2,
                grid.labelScale(), TEXT, true);
    }

    private void drawActions(PhoneGraphics g, String confirm, boolean enabled, int x, int y) {
        String done = label(confirm);
        String cancel = label("mcphone.gui.cancel");
        g.drawString(font, done, grid.controlsLeft(), grid.footerY() + 2,
                !enabled ? MUTED_TEXT : onFooter(x, y) && onLeft(x) ? ACCENT : TEXT, true);
        g.drawString(font, cancel, grid.controlsLeft() + grid.controlsWidth() - font.width(cancel),
                grid.footerY() + 2, onFooter(x, y) && !onLeft(x) ? ACCENT : TEXT, true);
    }

    private void drawPagination(PhoneGraphics g, int count) {
        int pages = HomeLayout.pageCount(count, grid.pageSize());
        if (pages <= 1) return;
        // One-based marker, so page 0 of 3 reads "1/3"; the arrows sit 26 px to each side and are
        // muted at the ends.
        String marker = page + 1 + "/" + pages;
        int y = pageControlY();
        int x = grid.left() + grid.width() / 2;
        drawCenteredLabel(g, marker, x, y, TEXT);
        drawCenteredLabel(g, "<", x - 26, y, page > 0 ? TEXT : MUTED_TEXT);
        drawCenteredLabel(g, ">", x + 26, y, page + 1 < pages ? TEXT : MUTED_TEXT);
    }

    private void drawCenteredLabel(PhoneGraphics g, String label, int x, int y, int color) {
        g.drawString(font, label, x - font.width(label) / 2, y, color, true);
    }

    public void click(double x, double y, int button) {
        // Only the left and right buttons are handled; grid is null until the first render.
        if (!isOpen() || grid == null || button != 0 && button != 1) return;
        if (this.rename != null) {
            if (button != 0) return;
            RenameBar bar = renameBar();
            // A click outside the bar always ends the rename; a blank name is not saved, and the
            // editor still closes.
            if (!bar.contains(x, y)) {
                saveRename();
                rename = null;
            } else {
                // x is converted to scaled units and clamped inside the text box, while y is fixed
                // at mid-line so the click always lands on the single text row; with textLeft 50
                // and x 80 the edit box sees 24.
                double textX = Math.max(0, Math.min(bar.textWidth() - 1, (x - bar.textLeft()) / TITLE_SCALE));
                rename.mouseClicked(textX, font.lineHeight / 2.0, button);
            }
            return;
        }
        // The right button only abandons the current gesture.
        if (button == 1) { input.cancel(); return; }
        HomeArrangement.Folder folder = PhoneScreenRegistry.homeFolder(folderId);
        List<String> tiles = tiles(folder);
        // Page controls are tested before the footer and the tiles, so an arrow click never also
        // presses a tile.
        if (clickPageControl(x, y, tiles.size())) return;
        if (picker && onFooter(x, y)) {
            if (onLeft(x)) savePicker();
            else closePicker();
            return;
        }
        if (!picker && onTitle(x, y)) {
            beginRename(folder.name());
            return;
        }
        // Outside the panel, a click closes the folder, except in the picker, where selecting must
        // continue.
        if (!picker && !grid.containsPanel(x, y)) {
            close();
            return;
        }
        String id = hitTile(tiles, x, y);
        // A press on empty space is still recorded with a null id and left to input; in the picker
        // a second tap on an app removes it from the selection.
        if (!picker) input.press(id, x, y);
        else if (id != null && !selection.add(id)) selection.remove(id);
    }

    public HomeInput.FolderDrag drag(double x, double y, int button) {
        if (button != 0 || !input.pressed() || grid == null) return null;
        // A nonzero step reported by input turns the page mid-drag.
        int step = input.drag(x, y);
        if (step != 0) stepPage(step);
        // An app dragged outside the panel is handed to the caller as a FolderDrag and the view
        // closes.
        if (input.dragging() && !ADD_TILE.equals(input.id()) && !grid.containsPanel(x, y)) {
            return leaveWithApp(input.id());
        }
        return null;
    }

    public HomeInput.FolderDrag release(double x, double y, int button, Consumer<IPhoneApp> openApp) {
        if (button != 0 || !isOpen() || grid == null || !input.pressed()) return null;
        HomeArrangement.Folder folder = PhoneScreenRegistry.homeFolder(folderId);
        String hit = hitTile(tiles(folder), x, y);
        // The hit is resolved against the current page. A drag that ends inside the panel but
        // outside the rows changes nothing.
        HomeInput.Release event = input.release(hit, x, y);
        if (event.clicked() && ADD_TILE.equals(event.id())) {
            // Opening the picker saves the grid page and restarts paging at 0 for the app list.
            folderPage = page;
            page = 0;
            picker = true;
        } else if (event.clicked()) {
            IPhoneApp app = PhoneScreenRegistry.homeApp(event.id());
            if (app != null) openApp.accept(app);
        } else if (event.dragged() && !ADD_TILE.equals(event.id())) {
            if (!grid.containsPanel(x, y)) return leaveWithApp(event.id());
            if (withinRows(x, y)) PhoneScreenRegistry.moveFolderApp(folderId, event.id(),
                    memberDropIndex(x, y, folder.members().size()));
        }
        return null;
    }

    private HomeInput.FolderDrag leaveWithApp(String id) {
        // Built before close, because close clears folderId.
        HomeInput.FolderDrag drag = new HomeInput.FolderDrag(folderId, id);
        close();
        return drag;
    }

    public void scroll(double horizontal, double vertical) {
        // Vertical scroll takes priority; a negative delta, scrolling down, moves to the next
        // page.
        double delta = vertical != 0 ? vertical : horizontal;
        if (rename == null && delta != 0) stepPage(delta < 0 ? 1 : -1);
    }

    public boolean keyPressed(int key, int scan, int modifiers) {
        // Escape is always consumed, even when back has nothing left to close.
        if (key == GLFW.GLFW_KEY_ESCAPE) { back(); return true; }
        if (rename != null) {
            // With a blank name saveRename returns before clearing rename, so Enter keeps the
            // editor open.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) saveRename();
            else rename.keyPressed(key, scan, modifiers);
            return true;
        }
        // Other keys return false so the host screen can handle them.
        if (key != GLFW.GLFW_KEY_LEFT && key != GLFW.GLFW_KEY_RIGHT) return false;
        stepPage(key == GLFW.GLFW_KEY_LEFT ? -1 : 1);
        return true;
    }

    public void charTyped(int codePoint, int modifiers) {
        if (rename == null || !Character.isValidCodePoint(codePoint)) return;
        // Code points outside the BMP cannot fit in one char, so they are inserted as a
        // surrogate-pair string.
        if (Character.isBmpCodePoint(codePoint)) rename.charTyped((char) codePoint, modifiers);
        else rename.insertText(new String(Character.toChars(codePoint)));
    }

    private void beginRename(String name) {
        input.cancel();
        // Placed at 0,0 because it is drawn under a pose translated to the title origin.
        rename = new PhoneEditBox(font, 0, 0, renameBar().textWidth(), font.lineHeight + 1,
                Component.translatable("mcphone.home.folder.rename"));
        rename.setBordered(false);
        rename.setTextColor(TEXT);
        rename.setMaxLength(24);
        rename.setValue(name);
        EditBoxes.moveCursorToEnd(rename);
        rename.setFocused(true);
    }

    private void saveRename() {
        String name = rename.getValue().strip();
        if (name.isEmpty()) return;
        PhoneScreenRegistry.renameFolder(folderId, name);
        rename = null;
    }

    private void savePicker() {
        if (selection.isEmpty()) return;
        // Copied in tap order from the set.
        PhoneScreenRegistry.addFolderApps(folderId, List.copyOf(selection));
        closePicker();
    }

    private void closePicker() {
        picker = false;
        selection.clear();
        // Returns to the grid page saved when the picker opened.
        page = folderPage;
    }

    /**
     * The picker lists every top-level home app entry. Otherwise the list is the members, plus the
     * add tile only when the home screen has at least one app entry.
     */
    private List<String> tiles(HomeArrangement.Folder folder) {
        List<HomeArrangement.Entry> entries = PhoneScreenRegistry.homeEntries();
        if (picker) return entries.stream()
                .filter(HomeArrangement.App.class::isInstance)
                .map(HomeArrangement.Entry::id).toList();
        if (entries.stream().noneMatch(HomeArrangement.App.class::isInstance)) return folder.members();
        List<String> tiles = new ArrayList<>(folder.members());
        tiles.add(ADD_TILE);
        return tiles;
    }

    private void stepPage(int step) {
        if (grid == null || !isOpen()) return;
        // Recounted from the live list, since the picker and the folder grid have different
        // lengths.
        int count = tiles(PhoneScreenRegistry.homeFolder(folderId)).size();
        page = HomeLayout.clampPage(page + step, count, grid.pageSize());
    }

    private int memberDropIndex(double x, double y, int count) {
        int slot = HomeLayout.slotAt(x, y, grid.left(), grid.top(), grid.pitch(), grid.rowHeight(),
                grid.columns(), grid.rows());
        return HomeLayout.dropIndex(page, slot, grid.pageSize(), count);
    }

    private String hitTile(List<String> tiles, double x, double y) {
        int slot = grid.hit(x, y);
        // The slot is page-relative, so with pageSize 9, page 1 and slot 2 the index is 11; a miss
        // or an empty slot gives null.
        int index = page * grid.pageSize() + slot;
        return slot < 0 || index >= tiles.size() ? null : tiles.get(index);
    }

    private boolean clickPageControl(double x, double y, int count) {
        if (HomeLayout.pageCount(count, grid.pageSize()) <= 1) return false;
        int center = grid.left() + grid.width() / 2;
        // A 68 px strip centred on the marker: clicks left of centre - 12 go back, right of centre
        // + 12 go forward, and the 24 px middle is consumed without paging.
        if (!contains(x, y, center - 34, pageControlY() - 1, 68, font.lineHeight + 2)) return false;
        if (x < center - 12) stepPage(-1);
        if (x > center + 12) stepPage(1);
        return true;
    }

    private int pageControlY() {
        // In the picker the pager moves above the footer so it does not overlap the Done and
        // Cancel labels.
        return picker ? grid.footerY() - 10 : grid.footerY() + 2;
    }

    private boolean withinRows(double x, double y) {
        // The row area is widened by 6 px on each side and rows times rowHeight tall, but must
        // still lie inside the panel.
        return grid.containsPanel(x, y) && contains(x, y, grid.left() - 6, grid.top(),
                grid.width() + 12, grid.rows() * grid.rowHeight());
    }

    private boolean onFooter(double x, double y) {
        return contains(x, y, grid.controlsLeft(), grid.footerY(), grid.controlsWidth(), FOOTER_HEIGHT);
    }

    private boolean onTitle(double x, double y) {
        return contains(x, y, grid.titleLeft(), grid.titleY() - 3, grid.titleWidth(), 14);
    }

    private boolean onLeft(double x) {
        // Splits the footer at the grid's midpoint into the confirm half and the cancel half.
        return x < grid.left() + grid.width() / 2.0;
    }

    private static boolean contains(double x, double y, int left, int top, int w, int h) {
        // Half-open bounds, so adjoining rectangles never both claim a point on their shared edge.
        return x >= left && x < left + w && y >= top && y < top + h;
    }

    private static String label(String key) {
        // Resolves a translation key to text in the current language.
        return Component.translatable(key).getString();
    }
}
