package com.quavelia.mcphone.core.client;

import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.api.client.app.IPhoneApp;
import com.quavelia.mcphone.core.PhonePaths;
import com.quavelia.mcphone.core.client.home.HomeArrangement;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * The apps on the phone, by id, in registration order, and their home arrangement (order,
 * folders, names), kept in the game folder and read again each time the phone opens.
 */
public final class PhoneScreenRegistry {
    private static final Map<String, IPhoneApp> APPS = new LinkedHashMap<>();
    private static HomeArrangement arrangement;

    private PhoneScreenRegistry() {}

    /** Registers an app (registering an id again replaces its app). */
    public static void register(String id, IPhoneApp app) {
        APPS.put(id, app);
        if (arrangement != null) arrangement.sync(APPS.keySet());
    }

    /** The registered app, or null. */
    public static IPhoneApp homeApp(String id) {
        return APPS.get(id);
    }

    /** The home grid: loose apps and folders, in order. */
    public static List<HomeArrangement.Entry> homeEntries() {
        return arrangement().entries();
    }

    /** The folder with that id, or null (also for a null id). */
    public static HomeArrangement.Folder homeFolder(String id) {
        return arrangement().folder(id);
    }

    public static void moveFolderApp(String folderId, String appId, int index) {
        arrangement().moveInFolder(folderId, appId, index);
        save();
    }

    public static void renameFolder(String folderId, String name) {
        arrangement().rename(folderId, name);
        save();
    }

    /** Moves the picked loose apps into the folder, in pick order. */
    public static void addFolderApps(String folderId, List<String> appIds) {
        arrangement().join(folderId, appIds);
        save();
    }

    /** Moves a home entry, or an app out of its folder, to that index of the home grid. */
    public static void moveHomeEntry(String id, int index) {
        arrangement().move(id, index);
        save();
    }

    /** An app dropped on a home entry: it joins a folder, or makes a folder with an app. */
    public static void dropOnEntry(String appId, String targetId) {
        if (arrangement().folder(targetId) != null) arrangement().join(targetId, List.of(appId));
        else arrangement().group(targetId, appId, Component.translatable("mcphone.home.folder.default_name").getString());
        save();
    }

    /** Drops the arrangement held in memory, so the next use reads it from the game folder. */
    static void reload() {
        arrangement = null;
    }

    private static HomeArrangement arrangement() {
        if (arrangement == null) {
            arrangement = HomeArrangement.load(ClientPaths.resolve(PhonePaths.HOME_LAYOUT));
            arrangement.sync(APPS.keySet());
        }
        return arrangement;
    }

    private static void save() {
        try {
            arrangement.save(ClientPaths.resolve(PhonePaths.HOME_LAYOUT));
        } catch (IOException e) {
            MCphone.LOGGER.warn("[MCphone] Could not save the home arrangement", e);
        }
    }
}
