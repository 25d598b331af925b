package com.quavelia.mcphone.feature.chat.group.net;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * A token bucket per player connection and kind: a burst of {@code burst} requests, then one
 * every {@code everyMs}. The screens poll directory, notices and details every 3 s, well inside
 * these rates.
 */
final class GroupThrottle {
    enum Kind {
        DIRECTORY(8, 500), NOTICES(8, 500), CREATE(4, 5_000), HISTORY(10, 300), TEXT(10, 300),
        READ(10, 300), DETAILS(8, 500), MANAGE(10, 1_000), DELETE(10, 500), UPLOAD(4, 3_000), IMAGES(20, 250);

        private final int burst;
        private final long everyMs;

        Kind(int burst, long everyMs) {
            this.burst = burst;
            this.everyMs = everyMs;
        }
    }

    /** Per kind, the time at which the bucket would be full again. */
    private final Map<ServerPlayer, EnumMap<Kind, Long>> full = new WeakHashMap<>();

    boolean allow(ServerPlayer player, Kind kind, long now) {
        var times = full.computeIfAbsent(player, ignored -> new EnumMap<>(Kind.class));
        long at = Math.max(times.getOrDefault(kind, now), now);
        if (at - now > (kind.burst - 1) * kind.everyMs) return false;
        times.put(kind, at + kind.everyMs);
        return true;
    }
}
