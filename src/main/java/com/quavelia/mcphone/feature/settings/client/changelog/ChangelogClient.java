/*
 * Loads the bundled changelog once and decides, per player and per world or server, whether it
 * should be shown. releases() parses the JSON resource lazily into a static cache. pendingRecord()
 * first asks Changelog.shouldNotify with no stored record, then builds a scope key from the
 * current world or server and reads that scope's stored version through ChangelogStore. The path
 * it returns is the one shown() writes the current version to.
 */
package com.quavelia.mcphone.feature.settings.client.changelog;

import com.quavelia.mcphone.MCphone;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * 客户端读取包内更新日志，并根据当前存档或服务器与版本决定是否提示。
 */
public final class ChangelogClient {
    private static List<Changelog.Release> releases;

    private ChangelogClient() {
    }

    public static List<Changelog.Release> releases() {
        if (releases == null) {
            // Set to empty before reading, so a missing or unreadable resource leaves an empty
            // list cached and later calls do not try again.
            releases = List.of();
            try (InputStream in = ChangelogClient.class.getResourceAsStream("/assets/mcphone/changelog.json")) {
                if (in == null) {
                    throw new IOException("缺少包内更新日志");
                }
                releases = Changelog.read(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (Exception e) {
                MCphone.LOGGER.warn("[MCphone] 更新日志读取失败", e);
            }
        }
        return releases;
    }

    /**
     * @return null 表示无需提示；否则返回待写入的查看记录路径
     */
    public static Path pendingRecord() {
        String current = MCphone.getVersion();
        // Pre-check with an empty recorded version and a flag for whether the current version has
        // its own release entry; if this already says no, no record file is touched.
        if (!Changelog.shouldNotify(current, "", Changelog.current(releases(), current) != null)) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        // Without a player and a connection there is no world or server to key the record on.
        if (mc.player == null || mc.getConnection() == null) {
            return null;
        }
        IntegratedServer local = mc.getSingleplayerServer();
        ServerData remote = mc.getCurrentServer();
        // 单机使用规范化存档根目录，多人使用小写化的服务器地址。
        String scope = local != null
                ? "local:" + local.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize()
                : remote != null ? "remote:" + remote.ip.toLowerCase(Locale.ROOT) : null;
        if (scope == null) {
            return null;
        }
        // The record path is built from the game directory, the player UUID and the scope, so
        // scopes differ per normalized world root or lowercased server address.
        Path path = ChangelogStore.path(mc.gameDirectory.toPath(), mc.player.getUUID(), scope);
        try {
            // A read failure is logged and treated as nothing to show.
            return Changelog.shouldNotify(current, ChangelogStore.read(path), true) ? path : null;
        } catch (Exception e) {
            MCphone.LOGGER.warn("[MCphone] 更新日志查看记录读取失败", e);
            return null;
        }
    }

    public static void shown(Path record) {
        try {
            ChangelogStore.shown(record, MCphone.getVersion());
        } catch (Exception e) {
            MCphone.LOGGER.warn("[MCphone] 更新日志查看记录保存失败", e);
        }
    }
}
