/*
 * Saves bytes to a path so the target holds either its old content or the whole new content, never
 * a partial write: the data goes into a temporary file in the same directory, which is then moved
 * over the target.
 */
package com.quavelia.mcphone.feature.chat.group;

import java.io.IOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/** Writes a file whole: into a temporary file beside it, then moved over the target. */
final class GroupImageFileIO {
    private GroupImageFileIO() {}

    static void write(Path path, byte[] data) throws IOException {
        Files.createDirectories(path.getParent());
        // The temporary file is created in the target's own directory, so the move below stays
        // within one directory.
        Path temp = Files.createTempFile(path.getParent(), "upload", ".tmp");
        try {
            Files.write(temp, data);
            try {
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException unsupported) {
                // Where the file system cannot move atomically, a plain replacing move is used
                // instead.
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // After a successful move the temporary path no longer exists, so this removes
            // something only when writing or moving failed.
            Files.deleteIfExists(temp);
        }
    }
}
