/*
 * Stores group images as PNG files named by a UUID taken from a SHA-256 of the group id and the
 * image bytes, so identical bytes in one group share one file. A single lock guards the per-server
 * active reference counts and every file read, write and delete. write raises a count before
 * writing, and release lowers it. clean and sweepOnce delete on a background executor, and only
 * when an id is unreferenced, not active, and its file was last modified before the cleanup was
 * requested. The per-server maps have weak keys, so a discarded server drops its entries.
 */
package com.quavelia.mcphone.feature.chat.group;

import com.quavelia.mcphone.MCphone;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/// 群图片按内容哈希寻址，以 PNG 文件保存在世界目录的 mcphone/group-images 下
public final class GroupImageFiles {
    private GroupImageFiles() {}

    private static final Object LOCK = new Object();
    /**
     * Per-server count of writes not yet released; remove never deletes an id that is present
     * here.
     */
    private static final WeakHashMap<MinecraftServer, Map<UUID, Integer>> ACTIVE = new WeakHashMap<>();
    /**
     * Marks servers whose directory sweep has already been scheduled.
     */
    private static final WeakHashMap<MinecraftServer, Boolean> SWEPT = new WeakHashMap<>();

    private static Path folder(MinecraftServer server) {
        return server.getWorldPath(LevelResource.ROOT).resolve("mcphone/group-images");
    }

    private static Path file(MinecraftServer server, UUID id) {
        return folder(server).resolve(id + ".png");
    }

    /**
     * Prefixing the group id gives the same picture posted in two groups two different ids and
     * files. The first 16 of the 32 digest bytes become the UUID's two longs.
     */
    public static UUID identity(UUID group, byte[] data) {
        try {
            var hash = MessageDigest.getInstance("SHA-256");
            hash.update(("group:" + group).getBytes(StandardCharsets.UTF_8));
            var bytes = ByteBuffer.wrap(hash.digest(data));

            return new UUID(bytes.getLong(), bytes.getLong());
        } catch (NoSuchAlgorithmException impossible) {
            // The Java platform is required to provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(impossible);
        }
    }

    /// 写入并登记一次活跃引用；在 release 之前该文件不会被回收
    public static UUID write(MinecraftServer server, UUID group, byte[] data) {
        var id = identity(group, data);
        synchronized (LOCK) {
            // Counts stack per write, so two writes of the same image need two releases. The count
            // is raised before the file write so the failure path can undo it.
            ACTIVE.computeIfAbsent(server, ignored -> new HashMap<>()).merge(id, 1, Integer::sum);
            try {
                var path = file(server, id);
                GroupImageFileIO.write(path, data);
                // 刷新修改时间，使已排队的回收不会删除刚写入的文件
                Files.setLastModifiedTime(path, FileTime.fromMillis(System.currentTimeMillis()));

                return id;
            } catch (IOException error) {
                // Undoes this call's reference, so the caller, which receives null, holds none.
                release(server, id);
                MCphone.LOGGER.warn("群图片写入失败", error);

                return null;
            }
        }
    }

    public static void release(MinecraftServer server, UUID id) {
        synchronized (LOCK) {
            var active = ACTIVE.get(server);
            // Decrements, and drops the entry when the count would reach zero; releasing an
            // unknown id changes nothing.
            if (active != null) active.computeIfPresent(id, (key, count) -> count > 1 ? count - 1 : null);
        }
    }

    public static byte[] read(MinecraftServer server, UUID id) {
        synchronized (LOCK) {
            try {
                var path = file(server, id);

                // A missing file, or one over 786,432 bytes (64 KiB times 12), reads as null
                // instead of being loaded.
                return Files.isRegularFile(path) && Files.size(path) <= 64L * 1024 * 12
                        ? Files.readAllBytes(path) : null;
            } catch (IOException error) {
                MCphone.LOGGER.warn("群图片读取失败", error);

                return null;
            }
        }
    }

    /// 在后台删除未被引用的候选图片
    public static void clean(MinecraftServer server, Set<UUID> candidates, Set<UUID> referenced) {
        // Taken before scheduling, so a file written after this call has a later modified time and
        // survives.
        long before = System.currentTimeMillis();
        Util.backgroundExecutor().execute(() -> {
            for (var id : candidates) {
                if (!referenced.contains(id)) remove(server, id, before);
            }
        });
    }

    private static void remove(MinecraftServer server, UUID id, long before) {
        synchronized (LOCK) {
            // 锁内再读活跃计数，防止读取 referenced 之后新写入的同一图片被删除
            if (ACTIVE.getOrDefault(server, Map.of()).containsKey(id)) return;
            try {
                var path = file(server, id);
                // The strict older-than check spares files refreshed at or after the moment
                // cleanup was queued.
                if (Files.isRegularFile(path) && Files.getLastModifiedTime(path).toMillis() < before) {
                    Files.deleteIfExists(path);
                }
            } catch (IOException error) {
                MCphone.LOGGER.warn("群图片回收失败", error);
            }
        }
    }

    /// 每个服务器只执行一次，回收目录中未被引用的旧图片
    public static void sweepOnce(MinecraftServer server) {
        synchronized (LOCK) {
            // putIfAbsent under the lock lets only the first call per server go on, even when
            // calls race.
            if (SWEPT.putIfAbsent(server, true) != null) return;
        }

        // References are gathered on the calling thread before the scan moves to the background.
        var referenced = GroupService.imageReferences(server);
        long before = System.currentTimeMillis();
        Util.backgroundExecutor().execute(() -> {
            var folder = folder(server);
            if (!Files.isDirectory(folder)) return;
            try (Stream<Path> paths = Files.list(folder)) {
                for (var path : paths.toList()) {
                    var name = path.getFileName().toString();
                    if (!name.endsWith(".png")) continue;
                    try {
                        // Strips the four-character ".png" suffix; a name that is not a UUID
                        // throws IllegalArgumentException and is skipped.
                        var id = UUID.fromString(name.substring(0, name.length() - 4));
                        if (!referenced.contains(id)) remove(server, id, before);
                    } catch (IllegalArgumentException ignored) {}
                }
            } catch (IOException error) {
                MCphone.LOGGER.warn("群图片孤儿扫描失败", error);
            }
        });
    }
}
