package com.quavelia.mcphone.core.client.home;

import com.quavelia.mcphone.core.client.HomeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The order of the home grid: loose apps and folders of apps, by id. Kept as JSON:
 * {"entries":[{"app":"chat"},{"folder":"folder1","name":"Tools","apps":["a","b"]}]}.
 */
public final class HomeArrangement {
    public sealed interface Entry permits App, Folder {
        String id();
    }

    public record App(String id) implements Entry {}

    public record Folder(String id, String name, List<String> members) implements Entry {
        public Folder {
            members = List.copyOf(members);
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public List<Entry> entries() {
        return List.copyOf(entries);
    }

    /** Reads the file; a missing or unreadable one gives an empty arrangement. */
    public static HomeArrangement load(Path file) {
        HomeArrangement arrangement = new HomeArrangement();
        if (!Files.isRegularFile(file)) return arrangement;
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonObject()
                    .getAsJsonArray("entries")) {
                JsonObject o = element.getAsJsonObject();
                if (o.has("app")) {
                    arrangement.entries.add(new App(o.get("app").getAsString()));
                } else {
                    List<String> members = new ArrayList<>();
                    o.getAsJsonArray("apps").forEach(m -> members.add(m.getAsString()));
                    arrangement.entries.add(new Folder(o.get("folder").getAsString(), o.get("name").getAsString(), members));
                }
            }
        } catch (IOException | RuntimeException e) {
            // A damaged file starts the home over in registration order.
            arrangement.entries.clear();
        }
        return arrangement;
    }

    public void save(Path file) throws IOException {
        JsonArray list = new JsonArray();
        for (Entry entry : entries) {
            JsonObject o = new JsonObject();
            if (entry instanceof Folder folder) {
                o.addProperty("folder", folder.id());
                o.addProperty("name", folder.name());
                JsonArray apps = new JsonArray();
                folder.members().forEach(apps::add);
                o.add("apps", apps);
            } else {
                o.addProperty("app", entry.id());
            }
            list.add(o);
        }
        JsonObject root = new JsonObject();
        root.add("entries", list);
        Files.createDirectories(file.getParent());
        Files.writeString(file, root.toString());
    }

    /** Drops loose apps that are not registered and adds registered apps placed nowhere at the end. */
    public void sync(Collection<String> registered) {
        entries.removeIf(e -> e instanceof App && !registered.contains(e.id()));
        for (String id : registered) {
            if (!placed(id)) entries.add(new App(id));
        }
    }

    public Folder folder(String id) {
        for (Entry entry : entries) {
            if (entry instanceof Folder folder && folder.id().equals(id)) return folder;
        }
        return null;
    }

    public Entry entry(String id) {
        for (Entry entry : entries) {
            if (entry.id().equals(id)) return entry;
        }
        return null;
    }

    /** Moves a home entry, or an app out of its folder, to index (clamped) of the home grid. */
    public void move(String id, int index) {
        Entry entry = entry(id);
        take(id);
        prune();
        entries.add(Math.max(0, Math.min(index, entries.size())), entry != null ? entry : new App(id));
    }

    /** The app dropped on another loose app: the two become a folder in the target's place. */
    public void group(String targetId, String appId, String name) {
        take(appId);
        prune();
        int at = entries.indexOf(new App(targetId));
        int n = 1;
        while (entry("folder" + n) != null) n++;
        entries.set(at, new Folder("folder" + n, name, List.of(targetId, appId)));
    }

    /** Puts apps at the end of the folder, taking them from wherever they were. */
    public void join(String folderId, List<String> appIds) {
        for (String id : appIds) {
            take(id);
            Folder folder = folder(folderId);
            List<String> members = new ArrayList<>(folder.members());
            members.add(id);
            replace(folder, new Folder(folderId, folder.name(), members));
        }
        prune();
    }

    public void moveInFolder(String folderId, String appId, int index) {
        Folder folder = folder(folderId);
        List<String> members = new ArrayList<>(folder.members());
        int from = members.indexOf(appId);
        if (from < 0) return;
        HomeLayout.reorder(members, from, index);
        replace(folder, new Folder(folderId, folder.name(), members));
    }

    public void rename(String folderId, String name) {
        Folder folder = folder(folderId);
        replace(folder, new Folder(folderId, name, folder.members()));
    }

    private boolean placed(String appId) {
        for (Entry entry : entries) {
            if (entry.id().equals(appId) || entry instanceof Folder f && f.members().contains(appId)) return true;
        }
        return false;
    }

    /** Takes the entry off the grid or the app out of its folder (an emptied folder stays until prune). */
    private void take(String id) {
        entries.removeIf(e -> e.id().equals(id));
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i) instanceof Folder f && f.members().contains(id)) {
                List<String> members = new ArrayList<>(f.members());
                members.remove(id);
                entries.set(i, new Folder(f.id(), f.name(), members));
            }
        }
    }

    private void prune() {
        entries.removeIf(e -> e instanceof Folder f && f.members().isEmpty());
    }

    private void replace(Folder old, Folder now) {
        entries.set(entries.indexOf(old), now);
    }
}
