package com.quavelia.mcphone.feature.settings.client.changelog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;

/**
 * The version whose changelog a player was last shown in one world or on one server:
 * gameDir/mcphone/changelog/PLAYER/SHA-256(scope).txt, since the scope holds path and address characters.
 */
public final class ChangelogStore {
    private ChangelogStore() {
    }

    public static Path path(Path gameDir, UUID player, String scope) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(scope.getBytes(StandardCharsets.UTF_8));
            return gameDir.resolve("mcphone").resolve("changelog").resolve(player.toString())
                    .resolve(HexFormat.of().formatHex(hash) + ".txt");
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }

    /** "" when nothing was recorded there yet. */
    public static String read(Path record) throws IOException {
        try {
            return Files.readString(record, StandardCharsets.UTF_8).trim();
        } catch (NoSuchFileException none) {
            return "";
        }
    }

    public static void shown(Path record, String version) throws IOException {
        Files.createDirectories(record.getParent());
        Files.writeString(record, version, StandardCharsets.UTF_8);
    }
}
