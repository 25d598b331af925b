package com.quavelia.mcphone.feature.chat.client.profile;

import com.quavelia.mcphone.feature.chat.profile.net.ProfileWire;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pending profile requests of this client and their replies. A reply is kept only for a pending
 * request of the same target and is handed out once; requests older than a minute are dropped.
 */
public final class ProfileClientCache {
    private record Pending(UUID target, long started) {
    }

    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static final Map<UUID, ProfileWire.Reply> REPLIES = new HashMap<>();

    private ProfileClientCache() {
    }

    public static UUID begin(UUID target, long now) {
        PENDING.values().removeIf(p -> now - p.started() > 60_000L);
        REPLIES.keySet().retainAll(PENDING.keySet());
        UUID request = UUID.randomUUID();
        PENDING.put(request, new Pending(target, now));
        return request;
    }

    public static ProfileWire.Reply consume(UUID request) {
        ProfileWire.Reply reply = REPLIES.remove(request);
        if (reply != null) PENDING.remove(request);
        return reply;
    }

    public static void cancel(UUID request) {
        PENDING.remove(request);
        REPLIES.remove(request);
    }

    public static void accept(ProfileWire.Reply reply) {
        Pending pending = PENDING.get(reply.request());
        if (pending != null && pending.target().equals(reply.target())) REPLIES.put(reply.request(), reply);
    }

    public static void clear() {
        PENDING.clear();
        REPLIES.clear();
    }
}
