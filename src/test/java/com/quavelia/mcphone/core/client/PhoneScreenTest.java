/*
 * Drives a whole phone session in the example host through its text commands, then checks the
 * printed frame dump or the saved home arrangement. Each test starts a fresh host over its own
 * temp folder, registers four test apps, and gives and uses the phone, so the home screen is open
 * before any step. Pointer positions come from the layout helpers the screen itself uses, so they
 * move with the grid geometry.
 */
package com.quavelia.mcphone.core.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.core.client.home.HomeArrangement;
import com.quavelia.mcphone.platform.client.port.PhoneGraphics;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The phone as the example host drives it: give, use, pointer and key input, frames. */
class PhoneScreenTest {
    /** A registered app that draws its own name. */
    record TestApp(String name, int unreadCount) implements IPhoneApp {
        @Override public Component getDisplayName() { return Component.literal(name); }

        @Override public void renderIcon(PhoneGraphics g, int x, int y, int size, float partialTick) {
            g.fill(x, y, x + size, y + size, 0xFF3366AA);
        }

        @Override public void render(PhoneGraphics g, int left, int top, int width, int height, int statusH, int navH,
                                     int mouseX, int mouseY, Font font, float partialTick) {
            // Draws "<name> app" below the status bar; the tests look for this text once an app is
            // open.
            g.drawString(font, name + " app", left + 4, top + statusH + 4, 0xFFFFFFFF, false);
        }
    }

    /**
     * The phone is 144 by 248, centred in the 480 by 270 frame, so LEFT is 168 and TOP is 11; the
     * folder test checks the same rectangle.
     */
    private static final int LEFT = (480 - 144) / 2;
    private static final int TOP = (270 - 248) / 2;

    @TempDir
    Path dir;
    private Main host;

    /**
     * Feeds each line to the host as a command and returns everything it printed, such as a frame
     * dump.
     */
    private String run(String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream out = new PrintStream(bytes, true);
        for (String line : lines) host.command(line, out);
        return bytes.toString();
    }

    /**
     * The apps are registered after the host is built, on every start; Beta gets 3 unread, which
     * the home frame shows as the text "3".
     */
    private Main start() {
        host = new Main(dir);
        for (String name : List.of("Alpha", "Beta", "Gamma", "Delta")) {
            PhoneScreenRegistry.register("test." + name.toLowerCase(), new TestApp(name, name.equals("Beta") ? 3 : 0));
        }
        run("give mcphone:phone", "use");
        return host;
    }

    private static List<HomeArrangement.Entry> home() {
        return PhoneScreenRegistry.homeEntries();
    }

    private static HomeArrangement.Folder folder() {
        return (HomeArrangement.Folder) home().stream().filter(e -> e instanceof HomeArrangement.Folder).findFirst().orElseThrow();
    }

    /** "X Y" of the middle of that entry's icon on the first home page. */
    private static String at(String id) {
        HomeLayout.Grid grid = HomeLayout.homeGrid(DeviceMetrics.PHONE, LEFT, TOP);
        int slot = home().stream().map(HomeArrangement.Entry::id).toList().indexOf(id);
        return (grid.x(slot) + 12) + " " + (grid.y(slot) + 12);
    }

    /** "X Y" of the middle of a member's icon in the open folder. */
    private static String inFolder(int slot) {
        HomeLayout.FolderGrid grid = HomeLayout.folderGrid(DeviceMetrics.PHONE, LEFT, TOP);
        return (grid.x(slot) + 12) + " " + (grid.y(slot) + 12);
    }

    /**
     * Renders the current screen into a fresh 480 by 270 frame with the pointer at 0,0 and keeps
     * only texture draws, whose text holds the texture's name.
     */
    private static List<GuiGraphics.Drawn> textures(Minecraft mc) {
        GuiGraphics g = new GuiGraphics(480, 270);
        mc.screen.render(g, 0, 0, 0);
        return g.drawn().stream().filter(d -> d.kind().equals("texture")).toList();
    }

    @Test
    void usingThePhoneShowsTheHomeGridAndOpensApps() throws Exception {
        start();
        Minecraft mc = host.minecraft();
        assertTrue(mc.screen instanceof PhoneScreen);
        String frame = run("frame");
        assertTrue(frame.contains("text \"Alpha\""), frame);
        assertTrue(frame.contains("text \"3\""), frame);
        // Clicking Gamma's icon opens the app, whose own render shows "Gamma app".
        assertTrue(run("click " + at("test.gamma"), "frame").contains("text \"Gamma app\""));
        // Key 256 is Escape: the first press goes back from the app to the home grid, and the
        // second closes the phone.
        assertTrue(run("key 256", "frame").contains("text \"Gamma\""));
        run("key 256");
        assertNull(mc.screen);
        // 21 folders fill more than the first page (4 by 5) of the home grid.
        StringBuilder folders = new StringBuilder();
        for (int i = 0; i < 21; i++) folders.append(",{\"folder\":\"f").append(i).append("\",\"name\":\"F").append(i).append("\",\"apps\":[\"x\"]}");
        Files.createDirectories(dir.resolve("mcphone"));
        Files.writeString(dir.resolve("mcphone/home_layout.json"), "{\"entries\":[" + folders.substring(1) + "]}");
        // The layout file is written while the phone is closed, and using the phone again shows
        // it: "1/2" is drawn, and F20, the 21st entry, is not on the first page.
        String first = run("use", "frame");
        assertTrue(first.contains("text \"1/2\"") && !first.contains("text \"F20\""), first);
        // A scroll of -1 over the grid turns to the second page, where F20 is.
        assertTrue(run("scroll 240 100 -1", "frame").contains("text \"F20\""));
    }

    @Test
    void dragsMakeAndFillFoldersAndMoveIcons() {
        start();
        // Dropping Alpha on Beta makes a folder; the target comes first and the dragged app
        // follows it.
        run("press " + at("test.alpha"), "drag " + at("test.beta"), "release " + at("test.beta"));
        assertEquals(List.of("test.beta", "test.alpha"), folder().members());
        assertTrue(run("frame").contains("text \"Folder\""));
        run("press " + at("test.gamma"), "drag " + at(folder().id()), "release " + at(folder().id()));
        assertEquals(List.of("test.beta", "test.alpha", "test.gamma"), folder().members());
        // Dropped beside the first icon, off any icon: Delta moves to the front.
        HomeLayout.Grid grid = HomeLayout.homeGrid(DeviceMetrics.PHONE, LEFT, TOP);
        // The drag first leaves the icons; the release then falls just inside the grid's top-left
        // corner, on no icon, which moves Delta to index 0.
        run("press " + at("test.delta"), "drag 200 100", "release " + (grid.left() + 2) + " " + (grid.top() + 1));
        assertEquals("test.delta", home().get(0).id());
        // A press on empty space only swipes: nothing moves.
        List<HomeArrangement.Entry> before = home();
        // The press lands on no icon, so the drag counts as a swipe and the arrangement compares
        // equal afterwards.
        run("press 176 230", "drag 300 230", "release 300 230");
        assertEquals(before, home());
    }

    /**
     * Takes one folder through rename, the app picker, reordering, dragging an app out and Escape;
     * each step depends on the state the one before left.
     */
    @Test
    void theFolderViewRenamesFillsReordersAndHandsAppsBack() {
        start();
        run("press " + at("test.alpha"), "drag " + at("test.beta"), "release " + at("test.beta"));
        String id = folder().id();
        HomeLayout.FolderGrid grid = HomeLayout.folderGrid(DeviceMetrics.PHONE, LEFT, TOP);
        // Rename: a blank name keeps the editor, Enter keeps the typed one.
        run("click " + at(id), "frame", "tick 2", "click " + (grid.titleLeft() + 4) + " " + grid.titleY(),
                "key 65 2", "key 259", "key 257");
        // The run above opens the folder, lets it tick twice, clicks the title, then sends Ctrl+A
        // (65 with modifier 2), Backspace (259) and Enter (257); a blank name is not taken, so
        // "Folder" stays.
        assertEquals("Folder", folder().name());
        // The editor is still open, so the typed text goes into it and Enter saves it.
        run("type Tools", "key 257");
        assertEquals("Tools", folder().name());
        // Picker: the "+" tile follows the members; pick Delta then Gamma, Done.
        String frame = run("click " + inFolder(2), "frame");
        assertTrue(frame.contains("text \"Choose apps\""), frame);
        // The picker lists the loose apps in home order, so an app's index here is its picker
        // slot.
        List<String> loose = home().stream().filter(e -> e instanceof HomeArrangement.App).map(HomeArrangement.Entry::id).toList();
        // Picks are added in click order after the existing members; the last click hits the
        // footer to confirm.
        run("click " + inFolder(loose.indexOf("test.delta")), "click " + inFolder(loose.indexOf("test.gamma")),
                "click " + (grid.left() + 2) + " " + (grid.footerY() + 4));
        assertEquals(List.of("test.beta", "test.alpha", "test.delta", "test.gamma"), folder().members());
        // Reorder: Gamma dragged onto the first slot.
        run("press " + inFolder(3), "drag " + inFolder(1), "drag " + inFolder(0), "release " + inFolder(0));
        assertEquals(List.of("test.gamma", "test.beta", "test.alpha", "test.delta"), folder().members());
        // Out of the panel: the folder closes and Alpha is dropped on the home grid.
        run("press " + inFolder(2), "drag " + (LEFT + 4) + " " + (TOP + 20));
        run("release " + (LEFT + 4) + " " + (TOP + 24));
        // The release on the home grid's first slot puts Alpha at index 0 as a loose app, and the
        // folder keeps the rest in order.
        assertEquals(new HomeArrangement.App("test.alpha"), home().get(0));
        assertEquals(List.of("test.gamma", "test.beta", "test.delta"), folder().members());
        // Escape peels rename, then the folder, then the phone.
        run("click " + at(id), "frame", "click " + (grid.titleLeft() + 4) + " " + grid.titleY(), "key 256");
        assertTrue(run("frame").contains("text \"Tools\""));
        run("key 256");
        assertTrue(host.minecraft().screen instanceof PhoneScreen);
        run("key 256");
        assertNull(host.minecraft().screen);
        // An emoji typed with one char left of the 24 is left out whole (a lone half would not save).
        run("use", "click " + at(id), "frame", "click " + (grid.titleLeft() + 4) + " " + grid.titleY(),
                "key 65 2", "type " + "x".repeat(23) + "\uD83D\uDE00", "key 257");
        // The name editor holds 24 chars: 23 x's leave room for one, but the emoji needs two, so
        // neither half goes in.
        assertEquals("x".repeat(23), folder().name());
    }

    /**
     * A member id with no registered app, here "gone", must still drag out onto the home grid, and
     * clicking it must print no error and keep the phone open.
     */
    @Test
    void anAppNoLongerRegisteredCanBeDraggedOutOfItsFolder() throws Exception {
        Files.createDirectories(dir.resolve("mcphone"));
        Files.writeString(dir.resolve("mcphone/home_layout.json"),
                "{\"entries\":[{\"folder\":\"f\",\"name\":\"F\",\"apps\":[\"test.alpha\",\"gone\"]}]}");
        start();
        HomeLayout.Grid grid = HomeLayout.homeGrid(DeviceMetrics.PHONE, LEFT, TOP);
        run("click " + at("f"), "frame", "press " + inFolder(1), "drag " + (LEFT + 4) + " " + (TOP + 20));
        String out = run("release " + (grid.left() + 2) + " " + (grid.top() + 1), "frame");
        out += run("click " + at("gone"), "frame");
        assertEquals(List.of("test.alpha"), folder().members());
        assertTrue(!out.contains("error") && host.minecraft().screen instanceof PhoneScreen, out);
    }

    /**
     * With a folder open, the desktop behind it is drawn as one texture over the whole phone; once
     * the phone closes, both that texture and the panel texture are gone from the texture manager.
     */
    @Test
    void theFolderDrawsOverTheBlurredDesktopAndReleasesItsTextures() {
        start();
        run("press " + at("test.alpha"), "drag " + at("test.beta"), "release " + at("test.beta"), "frame");
        run("click " + at(folder().id()), "frame");
        Minecraft mc = host.minecraft();
        List<GuiGraphics.Drawn> drawn = textures(mc);
        GuiGraphics.Drawn desktop = drawn.stream().filter(d -> d.text().contains("home_folder_desktop_")).findFirst().orElseThrow();
        assertEquals(List.of(LEFT, TOP, LEFT + 144, TOP + 248), List.of(desktop.x(), desktop.y(), desktop.right(), desktop.bottom()));
        String panel = drawn.stream().filter(d -> d.text().contains("frosted_panel")).findFirst().orElseThrow().text();
        run("key 256", "key 256");
        assertNull(mc.getTextureManager().getTexture(net.minecraft.resources.ResourceLocation.parse(desktop.text())));
        assertNull(mc.getTextureManager().getTexture(net.minecraft.resources.ResourceLocation.parse(panel)));
    }

    /**
     * The home arrangement and the chosen wallpaper are both read back from the game folder on a
     * new start.
     */
    @Test
    void theArrangementAndTheWallpaperComeBackAfterARestart() throws Exception {
        start();
        run("press " + at("test.alpha"), "drag " + at("test.beta"), "release " + at("test.beta"));
        List<HomeArrangement.Entry> arranged = home();
        assertTrue(textures(host.minecraft()).stream().anyMatch(d -> d.text().contains("default_wallpaper")));
        Files.createDirectories(dir.resolve("mcphone/wallpapers"));
        ImageIO.write(new BufferedImage(30, 60, BufferedImage.TYPE_INT_RGB), "png", dir.resolve("mcphone/wallpapers/sky.png").toFile());
        // wallpaper.txt names a file in mcphone/wallpapers, and after the restart that file is
        // drawn as a dynamic texture.
        Files.writeString(dir.resolve("mcphone/wallpaper.txt"), "sky.png\n");
        host.stop();
        start();
        assertEquals(arranged, home());
        assertTrue(textures(host.minecraft()).stream().anyMatch(d -> d.text().contains(":dynamic/wallpaper_")));
    }
}
