package com.quavelia.mcphone.feature.chat.profile;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Every player's introduction (at most 160 characters); a player without one reads as "". */
public final class ProfileBook {
    private final Map<UUID, String> introductions = new HashMap<>();

    /** Lenient: empty introductions are dropped and long ones cut to 160. */
    static ProfileBook restore(Map<UUID, String> saved) {
        ProfileBook book = new ProfileBook();
        saved.forEach((id, text) -> {
            if (!text.isEmpty()) book.introductions.put(id, text.length() > 160 ? text.substring(0, 160) : text);
        });
        return book;
    }

    Map<UUID, String> snapshot() {
        return Map.copyOf(introductions);
    }

    /** Strict: only the player may change their own, within 160 characters. False when unchanged. */
    public boolean update(UUID actor, UUID target, String introduction) {
        if (!actor.equals(target)) throw new SecurityException("只能修改自己的介绍");
        if (introduction.length() > 160) throw new IllegalArgumentException("介绍超限");
        String before = introduction.isEmpty() ? introductions.remove(target) : introductions.put(target, introduction);
        return !introduction.equals(before == null ? "" : before);
    }

    public String get(UUID target) {
        return introductions.getOrDefault(target, "");
    }
}
