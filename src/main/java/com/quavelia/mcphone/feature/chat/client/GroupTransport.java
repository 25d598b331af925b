package com.quavelia.mcphone.feature.chat.client;

import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;
import com.quavelia.mcphone.feature.chat.group.net.GroupReply;
import com.quavelia.mcphone.feature.chat.group.net.GroupRequestPacket;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Sends group commands to the server. directory() and notices() are called every frame by the
 * screens, so each goes out at most once every 3 s. Text sends are remembered until their message
 * comes back (acknowledge) or a Result refuses them.
 */
public final class GroupTransport {
    private GroupTransport() {}

    private static final long POLL_MS = 3_000;
    private static long lastDirectory = -POLL_MS;
    private static long lastNotices = -POLL_MS;
    private static final Set<UUID> SENDING = new LinkedHashSet<>();

    public static void send(GroupCommand command) {
        if (command instanceof GroupCommand.SendText) {
            if (SENDING.size() >= 16) SENDING.remove(SENDING.iterator().next());
            SENDING.add(command.request());
        }
        MCphoneNetwork.sendToServer(new GroupRequestPacket(command));
    }

    public static void directory() {
        long now = System.currentTimeMillis();
        if (now - lastDirectory < POLL_MS) return;
        lastDirectory = now;
        send(new GroupCommand.ListRooms(UUID.randomUUID()));
    }

    public static void notices() {
        long now = System.currentTimeMillis();
        if (now - lastNotices < POLL_MS) return;
        lastNotices = now;
        UUID request = UUID.randomUUID();
        GroupClientCache.requestNotices(request);
        send(new GroupCommand.Notices(request));
    }

    /** Leaving a server forgets the polls and the sends in flight. */
    public static void clear() {
        lastDirectory = lastNotices = -POLL_MS;
        SENDING.clear();
    }

    public static void acknowledge(UUID request) {
        SENDING.remove(request);
    }

    /** A refused text send is logged with its status; other results belong to the cache. */
    public static void result(GroupReply.Result reply) {
        if (SENDING.remove(reply.request()) && reply.status() != GroupStatus.OK) {
            MCphone.LOGGER.warn("群消息发送被拒绝: {}", reply.status().key());
        }
    }
}
