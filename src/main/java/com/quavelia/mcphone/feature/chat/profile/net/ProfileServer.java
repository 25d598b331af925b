/*
 * Answers profile queries: it checks that the sender is still the live connection and passes
 * FriendGuard.carriesPhone, throttles each player, applies an update to their own introduction
 * when asked, then reads back the target's introduction and display name. Every outcome, failures
 * included, becomes a Status sent through the sender set by install, which must run before handle.
 */
package com.quavelia.mcphone.feature.chat.profile.net;

import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.feature.chat.FriendData;
import com.quavelia.mcphone.feature.chat.FriendGuard;
import com.quavelia.mcphone.feature.chat.profile.ProfileData;
import com.quavelia.mcphone.util.TextSanitizer;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ProfileServer {
    private ProfileServer() {
    }

    /**
     * Time of each player's last accepted request; weak keys let entries for discarded player
     * objects be collected.
     */
    private static final Map<ServerPlayer, Long> LAST = new WeakHashMap<>();
    private static BiConsumer<ServerPlayer, ProfileWire.Reply> reply;

    public static void install(BiConsumer<ServerPlayer, ProfileWire.Reply> sender) {
        reply = sender;
    }

    public static void handle(ProfileWire.Query q, ServerPlayer player) {
        String name = "";
        String introduction = "";
        ProfileWire.Status status = ProfileWire.Status.OK;
        try {
            MinecraftServer server = player.level().getServer();
            if (player.hasDisconnected() || server.getPlayerList().getPlayer(player.getUUID()) != player
                    || !FriendGuard.carriesPhone(player))
                throw new SecurityException("缺少手机或连接失效");
            if (q.update() && !player.getUUID().equals(q.target()))
                throw new SecurityException("只能修改自己的介绍");
            long now = System.currentTimeMillis();
            // Requests under 200 ms after the last accepted one get BUSY without refreshing the
            // time: with one accepted at 1000, a request at 1150 is busy and one at 1210 is
            // served.
            if (now - LAST.getOrDefault(player, 0L) < 200) {
                status = ProfileWire.Status.BUSY;
            } else {
                LAST.put(player, now);
                ProfileData data = ProfileData.get(server);
                if (q.update() && data.book().update(player.getUUID(), q.target(), q.introduction()))
                    data.setDirty();
                introduction = data.book().get(q.target());
                ServerPlayer online = server.getPlayerList().getPlayer(q.target());
                String known = online == null ? FriendData.get(server).getName(q.target()) : online.getName().getString();
                // Falls back from the online name to the name FriendData knows, then to the first
                // eight characters of the UUID string.
                name = known == null ? q.target().toString().substring(0, 8) : TextSanitizer.sanitize(known, ProfileWire.NAME_LENGTH);
            }
        } catch (SecurityException e) {
            status = ProfileWire.Status.FORBIDDEN;
        } catch (IllegalArgumentException e) {
            status = ProfileWire.Status.INVALID;
        } catch (RuntimeException e) {
            MCphone.LOGGER.error("个人资料请求失败", e);
            status = ProfileWire.Status.UNAVAILABLE;
        }
        reply.accept(player, new ProfileWire.Reply(q.request(), q.target(), status, name, introduction));
    }
}
