/*
 * Runs the phone as a Minecraft screen centred in the window. Each frame draws the bezel, then
 * either the open app clipped to the screen or the wallpaper with the paged home grid (and an open
 * folder over a captured desktop), then the status and navigation bars on top. Input goes to the
 * open app first, else to the folder view, else to HomeInput for presses, drags and page turns.
 * Home entries, apps and folders come from PhoneScreenRegistry, and drops are written back through
 * it. removed closes the app, folder view and backdrop and releases the wallpaper texture.
 */
package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.core.client.home.HomeArrangement;
import com.quavelia.mcphone.core.client.home.HomeBackdrop;
import com.quavelia.mcphone.core.client.home.HomeFolderView;
import com.quavelia.mcphone.core.client.home.HomeInput;
import com.quavelia.mcphone.core.net.NetworkHandler;
import com.quavelia.mcphone.feature.settings.client.WallpaperStore;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.time.LocalTime;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * The phone: a frame around its screen, which shows the wallpaper, the status bar and the home
 * grid of apps and folders (paged), a folder over the blurred desktop, or the open app.
 */
public class PhoneScreen extends Screen {
    /**
     * Width of the dark frame drawn around the screen on every side.
     */
    private static final int BEZEL = 5;
    private static final int TEXT = 0xFFF5F6F8;
    private static final float LABEL_SCALE = 0.75F;

    protected final DeviceMetrics metrics = DeviceMetrics.PHONE;
    private final HomeInput input = new HomeInput(3, 24);
    private final HomeFolderView folderView = new HomeFolderView();
    private final HomeBackdrop backdrop = new HomeBackdrop();
    /**
     * The open app, or null while the home grid or a folder is shown; every input handler checks
     * it first.
     */
    private IPhoneApp app;
    /** An app dragged out of a folder, carried over the home grid until it is dropped. */
    private HomeInput.FolderDrag carried;
    /**
     * Pointer position of the carried app, updated on each drag.
     */
    private double carriedX;
    private double carriedY;
    /**
     * Current home page, clamped again on every draw in case the entry count changed.
     */
    private int page;
    /**
     * Top-left corner of the phone's screen in window coordinates, set in init.
     */
    protected int left;
    protected int top;
    /**
     * Set after the first wallpaper lookup, so the texture is built at most once per screen.
     */
    private boolean wallpaperRead;
    private ImageCodec.Texture wallpaper;

    public PhoneScreen() {
        super(Component.translatable("mcphone.phone"));
        // Reloaded on every opening, so each new screen sees the current registry contents.
        PhoneScreenRegistry.reload();
    }

    public static void open() {
        Minecraft.getInstance().setScreen(new PhoneScreen());
    }

    /** True while the open app shows that group's conversation. */
    public boolean isViewingGroup(UUID group) {
        return app != null && app.isViewingGroup(group);
    }

    @Override
    protected void init() {
        // Centres the screen in the window; init runs again when the window is resized, which
        // recentres it.
        left = (width - metrics.screenW()) / 2;
        top = (height - metrics.screenH()) / 2;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        PhoneGraphics g = new PhoneGraphics(graphics);
        int w = metrics.screenW(), h = metrics.screenH();
        g.fill(left - BEZEL, top - BEZEL, left + w + BEZEL, top + h + BEZEL, 0xFF16171B);
        if (app != null) {
            g.fill(left, top, left + w, top + h, 0xFF000000);
            // Keeps the app's drawing inside the phone screen; the finally turns clipping off even
            // if the app's render throws.
            GuiUtil.enableScissor(g, left, top, left + w, top + h);
            try {
                app.render(g, left, top, w, h, HomeLayout.STATUS_HEIGHT, metrics.bottomNavHeight(),
                        mouseX, mouseY, font, partialTick);
            } finally {
                GuiUtil.disableScissor(g);
            }
        } else {
            drawWallpaper(g);
            // Called every frame so the backdrop always has the desktop's current position and
            // size.
            backdrop.rememberDesktop(left, top, metrics, 1F, width, height);
            if (!folderView.isOpen()) {
                drawHome(g, mouseX, mouseY, partialTick);
            } else {
                // If no desktop capture can be drawn, the home grid is drawn again with the
                // pointer at -1, -1 so no cell shows hover.
                if (!backdrop.drawDesktop(g, left, top, metrics)) drawHome(g, -1, -1, partialTick);
                folderView.render(g, left, top, metrics, font, mouseX, mouseY, partialTick, backdrop);
            }
        }
        // Drawn last so the status and navigation bars sit over the app or the home grid.
        drawBars(g);
    }

    private void drawWallpaper(PhoneGraphics g) {
        int w = metrics.screenW(), h = metrics.screenH();
        if (!wallpaperRead) {
            wallpaperRead = true;
            WallpaperStore.WallpaperEntry entry = WallpaperStore.findEntry(NetworkHandler.WallpaperData.get());
            // The chosen wallpaper is sampled to the screen size and uploaded as a texture; when
            // no entry is found, the default wallpaper is drawn each frame instead.
            if (entry != null) wallpaper = ImageCodec.upload(ImageCodec.toNative(
                    WallpaperStore.sampleScreen(entry, w, h, w, h, 0xFF0C1445)), "wallpaper_");
        }
        if (wallpaper != null) GuiUtil.drawTexture(g, wallpaper.location(), left, top, w, h, w, h);
        else DefaultWallpaper.forScreen(w, h).draw(g, left, top, w, h);
    }

    private void drawBars(PhoneGraphics g) {
        int w = metrics.screenW(), bottom = top + metrics.screenH();
        // The status bar is 14 tall and translucent, with the local time shown as HH:mm.
        g.fill(left, top, left + w, top + HomeLayout.STATUS_HEIGHT, 0x33000000);
        LocalTime now = LocalTime.now();
        g.drawString(font, String.format("%02d:%02d", now.getHour(), now.getMinute()), left + 5, top + 3, TEXT, false);
        // The home indicator is 40 wide and 2 tall, centred in the navigation bar: with a 14 tall
        // bar it spans bottom - 8 to bottom - 6.
        g.fill(left + w / 2 - 20, bottom - metrics.bottomNavHeight() / 2 - 1,
                left + w / 2 + 20, bottom - metrics.bottomNavHeight() / 2 + 1, 0xCCFFFFFF);
    }

    private void drawHome(PhoneGraphics g, int mouseX, int mouseY, float partialTick) {
        // With the phone metrics the grid has 144 / 36 = 4 columns of pitch 36 and (248 - 14 - 8 -
        // 14 - 14) / 36 = 5 rows, so 20 entries per page.
        HomeLayout.Grid grid = grid();
        List<HomeArrangement.Entry> entries = PhoneScreenRegistry.homeEntries();
        page = HomeLayout.clampPage(page, entries.size(), grid.pageSize());
        // The floating id is the app carried out of a folder, otherwise the home entry being
        // dragged; null when nothing is dragged.
        String floating = carried != null ? carried.appId() : input.dragging() ? input.id() : null;
        int start = page * grid.pageSize();
        for (int i = start; i < Math.min(entries.size(), start + grid.pageSize()); i++) {
            HomeArrangement.Entry entry = entries.get(i);
            int slot = i - start, x = grid.x(slot), y = grid.y(slot), size = grid.iconSize();
            // The dragged entry's own cell shows only a pale square, and its icon is drawn under
            // the pointer below.
            if (entry.id().equals(floating)) {
                g.fill(x, y, x + size, y + size, 0x44FFFFFF);
                continue;
            }
            // Hover highlight shows only when nothing is pressed or dragged and the pointer is
            // over this cell.
            if (floating == null && !input.pressed() && grid.hit(mouseX, mouseY) == slot) {
                g.fill(x - 2, y - 2, x + size + 2, y + size + 2, 0x445883BF);
            }
            drawEntry(g, entry, x, y, size, partialTick, 1F);
            IPhoneApp entryApp = PhoneScreenRegistry.homeApp(entry.id());
            // Folders show their own name, apps their display name, and an id with no registered
            // app gets an empty label.
            String name = entry instanceof HomeArrangement.Folder folder ? folder.name()
                    : entryApp != null ? entryApp.getDisplayName().getString() : "";
            GuiUtil.drawIconLabel(g, font, name, x, y, size, grid.pitch() - 2, LABEL_SCALE, TEXT, true);
        }
        int pages = HomeLayout.pageCount(entries.size(), grid.pageSize());
        // The page marker, for example 2/3, is shown only with more than one page and is hidden
        // during a drag.
        if (pages > 1 && floating == null) {
            String marker = page + 1 + "/" + pages;
            g.drawString(font, marker, left + (metrics.screenW() - font.width(marker)) / 2,
                    grid.top() + grid.rows() * grid.rowHeight() + 2, TEXT, true);
        }
        if (floating != null) {
            int size = grid.iconSize();
            double px = carried != null ? carriedX : input.x(), py = carried != null ? carriedY : input.y();
            // The floating icon is centred on the pointer but kept fully inside the screen's
            // content area.
            int x = Math.max(left, Math.min((int) px - size / 2, left + metrics.contentWidth() - size));
            int y = Math.max(top, Math.min((int) py - size / 2, top + metrics.screenH() - size));
            // A carried app is not among the home entries, so a fresh App entry is built just to
            // draw it.
            HomeArrangement.Entry entry = carried != null ? new HomeArrangement.App(floating)
                    : entries.stream().filter(e -> e.id().equals(floating)).findFirst().orElse(null);
            if (entry != null) drawEntry(g, entry, x, y, size, partialTick, 0.8F);
        }
    }

    /** An app's icon with its unread badge, or a folder's tile with up to four of its apps. */
    private void drawEntry(PhoneGraphics g, HomeArrangement.Entry entry, int x, int y, int size, float partialTick,
                           float alpha) {
        int unread = 0;
        if (entry instanceof HomeArrangement.Folder folder) {
            g.fill(x, y, x + size, y + size, 0x55FFFFFF);
            // With a 24-pixel tile each mini icon is (24 - 6) / 2 = 9 pixels, placed at offsets 2
            // and 13 in a two-by-two layout.
            int mini = (size - 6) / 2;
            List<String> members = folder.members();
            // Unread counts add up over all members, but only the first four indices get a mini
            // icon; a member with no registered app is skipped and leaves its cell empty.
            for (int k = 0; k < members.size(); k++) {
                IPhoneApp member = PhoneScreenRegistry.homeApp(members.get(k));
                if (member == null) continue;
                unread += UnreadBadge.count(member);
                if (k < 4) HomeDragIcon.draw(g, member, x + 2 + k % 2 * (mini + 2), y + 2 + k / 2 * (mini + 2),
                        mini, partialTick, alpha);
            }
        } else {
            IPhoneApp entryApp = PhoneScreenRegistry.homeApp(entry.id());
            if (entryApp == null) return;
            HomeDragIcon.draw(g, entryApp, x, y, size, partialTick, alpha);
            unread = UnreadBadge.count(entryApp);
        }
        if (unread > 0) {
            // Counts above 99 are shown as 99+; for example 150 unread shows 99+.
            String badge = unread > 99 ? "99+" : String.valueOf(unread);
            UnreadBadge.draw(g, font, badge, x + size - UnreadBadge.width(font, badge) + 2, y - 2);
        }
    }

    @Override
    public void tick() {
        folderView.tick();
    }

    @Override
    public boolean mouseClicked(double x, double y, int button) {
        if (app != null) {
            // A click anywhere in the navigation bar strip at the bottom of the screen acts as
            // back while an app is open.
            if (y >= top + metrics.screenH() - metrics.bottomNavHeight() && y < top + metrics.screenH()
                    && x >= left && x < left + metrics.screenW()) {
                back();
                return true;
            }
            return app.mouseClicked(x, y, button);
        }
        if (folderView.isOpen()) {
            folderView.click(x, y, button);
            // The click may have closed the folder, in which case the captured desktop is dropped.
            folderClosed();
        } else if (button == 0) {
            input.press(entryAt(x, y), x, y);
        } else {
            // Any button other than the left one cancels a press or drag in progress.
            input.cancel();
        }
        return true;
    }

    @Override
    public boolean mouseDragged(double x, double y, int button, double dragX, double dragY) {
        if (app != null) return app.mouseDragged(x, y, button, dragX, dragY);
        if (carried != null) {
            carriedX = x;
            carriedY = y;
        } else if (folderView.isOpen()) {
            // Dragging an app out of the folder may return a drag, which then starts carrying that
            // app over the home grid.
            carry(folderView.drag(x, y, button), x, y);
        } else if (button == 0) {
            int step = input.drag(x, y);
            // A nonzero step from the drag input turns the page while an entry is dragged.
            if (step != 0) turnPage(step);
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double x, double y, int button) {
        if (app != null) return app.mouseReleased(x, y, button);
        if (carried != null) {
            if (button == 0) dropCarried(x, y);
        } else if (folderView.isOpen()) {
            carry(folderView.release(x, y, button, this::openApp), x, y);
            // If the release itself carried an app out of the folder, it is dropped right there at
            // the release point.
            if (carried != null) dropCarried(x, y);
        } else if (button == 0) {
            HomeInput.Release release = input.release(entryAt(x, y), x, y);
            // A press released without dragging opens the entry; a drag drops it at the release
            // point.
            if (release.clicked()) openEntry(release.id());
            else if (release.dragged()) dropEntry(release.id(), x, y);
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (app != null) return app.mouseScrolled(x, y, scrollY);
        if (folderView.isOpen()) folderView.scroll(scrollX, scrollY);
        else if (scrollY != 0) turnPage(scrollY < 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        if (app != null) {
            // Escape never reaches the app; it always goes through back instead.
            if (key != GLFW.GLFW_KEY_ESCAPE) return app.keyPressed(key, scan, modifiers);
            back();
            return true;
        }
        // Escape while carrying an app out of a folder just stops carrying it.
        if (carried != null && key == GLFW.GLFW_KEY_ESCAPE) {
            carried = null;
            return true;
        }
        if (folderView.isOpen()) {
            boolean used = folderView.keyPressed(key, scan, modifiers);
            // The key may have closed the folder, so the captured desktop is dropped in that case.
            folderClosed();
            return used;
        }
        if (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT) {
            turnPage(key == GLFW.GLFW_KEY_LEFT ? -1 : 1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE && input.dragging()) {
            input.cancel();
            return true;
        }
        // Any other key falls through to Screen's own key handling.
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (app != null) return app.charTyped(c, modifiers);
        if (folderView.isOpen()) folderView.charTyped(c, modifiers);
        // Typed characters are always reported as handled while no app is open.
        return true;
    }

    @Override
    public void removed() {
        if (app != null) app.close();
        app = null;
        folderView.close();
        backdrop.close();
        ImageCodec.release(wallpaper);
    }

    /** Back from the app: the app steps back itself, or the phone returns to the home grid. */
    private void back() {
        // The app is closed and forgotten only when it declines to handle back itself.
        if (!app.back()) {
            app.close();
            app = null;
        }
    }

    private void openApp(IPhoneApp opened) {
        // Any pending home press, the folder view and the desktop capture are cleared before the
        // app takes over the screen.
        input.cancel();
        folderView.close();
        backdrop.clearDesktop();
        app = opened;
        app.open();
    }

    private void openEntry(String id) {
        if (PhoneScreenRegistry.homeFolder(id) != null) {
            folderView.open(id);
            // The desktop is captured when the folder opens, so it can be drawn behind the folder
            // panel.
            backdrop.captureDesktop();
        } else if (PhoneScreenRegistry.homeApp(id) != null) {
            openApp(PhoneScreenRegistry.homeApp(id));
        }
    }

    private void folderClosed() {
        if (!folderView.isOpen()) backdrop.clearDesktop();
    }

    private void carry(HomeInput.FolderDrag drag, double x, double y) {
        folderClosed();
        if (drag == null) return;
        carried = drag;
        carriedX = x;
        carriedY = y;
    }

    /** A home entry dropped: an app on another entry's icon joins or makes a folder; else it moves there. */
    private void dropEntry(String id, double x, double y) {
        String target = iconAt(x, y);
        // Only an app can be dropped onto another entry; a folder, a drop on its own icon, or a
        // drop outside any icon just moves the entry to the slot's index.
        if (target != null && !target.equals(id) && PhoneScreenRegistry.homeFolder(id) == null) {
            PhoneScreenRegistry.dropOnEntry(id, target);
        } else {
            HomeLayout.Grid grid = grid();
            // dropIndex clamps to the last entry, so a drop on an empty cell past the end moves
            // the entry to the end.
            PhoneScreenRegistry.moveHomeEntry(id, HomeLayout.dropIndex(page, grid.slotAt(x, y), grid.pageSize(),
                    PhoneScreenRegistry.homeEntries().size()));
        }
    }

    /** The app carried out of a folder dropped on the home grid (one more entry than there are now). */
    private void dropCarried(double x, double y) {
        String id = carried.appId();
        carried = null;
        String target = iconAt(x, y);
        if (target != null) {
            PhoneScreenRegistry.dropOnEntry(id, target);
        } else {
            HomeLayout.Grid grid = grid();
            // For example, with 7 home entries a drop on slot 15 of page 0 gives min(15, 8 - 1) =
            // 7, one past the current last index 6.
            PhoneScreenRegistry.moveHomeEntry(id, HomeLayout.dropIndex(page, grid.slotAt(x, y), grid.pageSize(),
                    PhoneScreenRegistry.homeEntries().size() + 1));
        }
    }

    private void turnPage(int step) {
        // For example, with 25 entries and 20 per page there are 2 pages, so turning forward from
        // page 1 stays on page 1.
        page = HomeLayout.clampPage(page + step, PhoneScreenRegistry.homeEntries().size(), grid().pageSize());
    }

    private HomeLayout.Grid grid() {
        // Rebuilt from the metrics and the current corner on each call rather than stored.
        return HomeLayout.homeGrid(metrics, left, top);
    }

    /** The id of the entry whose cell holds the point, or null. */
    private String entryAt(double x, double y) {
        HomeLayout.Grid grid = grid();
        List<HomeArrangement.Entry> entries = PhoneScreenRegistry.homeEntries();
        int slot = grid.hit(x, y);
        int index = page * grid.pageSize() + slot;
        // Null outside the rows and on empty cells past the last entry of the final page.
        return slot < 0 || index >= entries.size() ? null : entries.get(index).id();
    }

    /** The id of the entry whose icon holds the point, or null. */
    private String iconAt(double x, double y) {
        HomeLayout.Grid grid = grid();
        String id = entryAt(x, y);
        int slot = grid.hit(x, y);
        // Only the 24-pixel icon inside the 36-pixel cell counts, so a drop in the cell's margin
        // moves the entry instead of merging it with that icon.
        return id != null && x >= grid.x(slot) && x < grid.x(slot) + grid.iconSize()
                && y >= grid.y(slot) && y < grid.y(slot) + grid.iconSize() ? id : null;
    }
}
