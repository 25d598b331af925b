/*
 * Loads a list of FavoriteText from JSON once, in the constructor, and then serves it from memory.
 * add and remove build a new list and write it through save, adopting it only after the write
 * succeeded, so memory and file stay in step.
 */
package com.quavelia.mcphone.feature.chat.client.favorite;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Favorite texts kept in one JSON file on this computer, newest first. A file that cannot be read
 * makes the store unavailable, and it is never overwritten then.
 */
public final class FavoriteStore {
    public enum Result { OK, DUPLICATE, FULL, STORAGE_ERROR }

    /**
     * Cap on stored favorites; add answers FULL once the list holds this many.
     */
    static final int LIMIT = 200;
    private static final Gson GSON = new Gson();
    private final Path file;
    private List<FavoriteText> entries;
    private boolean available = true;

    public FavoriteStore(Path file) {
        this.file = file;
        try {
            List<FavoriteText> read = Files.exists(file)
                    ? GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), new TypeToken<List<FavoriteText>>() {}.getType())
                    : List.of();
            // A null parse result, or any entry lacking key or text, counts as unreadable, like an
            // I/O or JSON error.
            entries = read == null || read.stream().anyMatch(e -> e == null || e.key() == null || e.text() == null)
                    ? null : List.copyOf(read);
        } catch (IOException | JsonParseException e) {
            entries = null;
        }
        if (entries == null) { entries = List.of(); available = false; }
    }

    public boolean available() { return available; }

    public List<FavoriteText> snapshot() { return entries; }

    public synchronized Result add(FavoriteText text) {
        if (!available) return Result.STORAGE_ERROR;
        // Duplicates are checked before the limit, so re-adding a stored key reports DUPLICATE
        // even when the list is full.
        if (entries.stream().anyMatch(e -> e.key().equals(text.key()))) return Result.DUPLICATE;
        if (entries.size() >= LIMIT) return Result.FULL;
        List<FavoriteText> next = new ArrayList<>(entries.size() + 1);
        next.add(text);
        next.addAll(entries);
        return save(next);
    }

    public synchronized Result remove(UUID key) {
        if (!available) return Result.STORAGE_ERROR;
        List<FavoriteText> next = entries.stream().filter(e -> !Objects.equals(e.key(), key)).toList();
        // Removing an absent key reports OK without touching the file.
        return next.size() == entries.size() ? Result.OK : save(next);
    }

    private Result save(List<FavoriteText> next) {
        try {
            Files.createDirectories(file.getParent());
            // Writing a sibling .tmp file and moving it over the target atomically means a failed
            // write leaves the previous file whole.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(next), StandardCharsets.UTF_8);
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            return Result.STORAGE_ERROR;
        }
        entries = List.copyOf(next);
        return Result.OK;
    }
}
