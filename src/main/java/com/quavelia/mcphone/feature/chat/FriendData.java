/*
 * Keeps the chat's friend graph, pending requests and player names on the server, stored through
 * PhoneSavedData under the name mcphone_friends. Friendship is stored in both directions, so
 * areFriends needs only one lookup, and befriend also clears requests either way. Sets keep
 * insertion order, which friends and requests hand out as lists, and load rebuilds them from the
 * saved lists in that order. While a save cannot be read, the maps stay empty and write returns a
 * copy of that save instead of the live state.
 */
package com.quavelia.mcphone.feature.chat;

import com.mojang.serialization.Codec;
import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.PhoneSavedData;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;

/**
 * Friends, pending friend requests (keyed by the asked player) and the last known name of every
 * player who used the chat. A save that cannot be read is kept and written back unchanged; while
 * it is, nobody has friends and the chat server refuses every change.
 */
public final class FriendData extends PhoneSavedData {
    /**
     * Names and links are stored as NBT maps keyed by UUID strings; link sets are written as plain
     * lists.
     */
    private static final Codec<Map<UUID, String>> NAMES = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.STRING);
    private static final Codec<Map<UUID, List<UUID>>> LINKS =
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, UUIDUtil.CODEC.listOf());
    private final Map<UUID, String> names = new HashMap<>();
    private final Map<UUID, Set<UUID>> friends = new HashMap<>();
    private final Map<UUID, Set<UUID>> requests = new HashMap<>();
    /**
     * Copy of the save that failed to load; non-null means locked, and isAvailable then returns
     * false.
     */
    private CompoundTag unreadable;

    public static FriendData get(MinecraftServer server) {
        return getOrCreate(server, "mcphone_friends", FriendData::new, FriendData::load);
    }

    public boolean isAvailable() {
        return unreadable == null;
    }

    public boolean areFriends(UUID a, UUID b) {
        return friends.getOrDefault(a, Set.of()).contains(b);
    }

    /** Null for a player the chat has never seen. */
    public String getName(UUID id) {
        return names.get(id);
    }

    /** True when the name is new or changed. */
    public boolean remember(UUID id, String name) {
        // Map.put returns the previous name, or null for a new player, so equals is false in both
        // the new and the changed case.
        return !name.equals(names.put(id, name));
    }

    public UUID findByName(String name) {
        // Compares case-insensitively under Locale.ROOT; if two stored names differ only in case,
        // which player is returned follows HashMap iteration order.
        return names.entrySet().stream().filter(e -> e.getValue().toLowerCase(Locale.ROOT)
                .equals(name.toLowerCase(Locale.ROOT))).map(Map.Entry::getKey).findFirst().orElse(null);
    }

    public List<UUID> friends(UUID player) {
        return List.copyOf(friends.getOrDefault(player, Set.of()));
    }

    /** Players who asked this player to be friends, oldest first. */
    public List<UUID> requests(UUID player) {
        return List.copyOf(requests.getOrDefault(player, Set.of()));
    }

    public boolean addRequest(UUID from, UUID to) {
        // Returns false when the same request is already pending; existing friendship is not
        // checked here.
        return requests.computeIfAbsent(to, k -> new LinkedHashSet<>()).add(from);
    }

    public boolean removeRequest(UUID from, UUID to) {
        Set<UUID> pending = requests.get(to);
        return pending != null && pending.remove(from);
    }

    public void befriend(UUID a, UUID b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
        // Both removals run so crossed requests, where each player asked the other, leave nothing
        // pending.
        removeRequest(a, b);
        removeRequest(b, a);
    }

    @Override
    protected CompoundTag write(CompoundTag tag) {
        if (unreadable != null)
            return tag.merge(unreadable.copy());
        tag.putInt("format", 1);
        tag.put("names", NAMES.encodeStart(NbtOps.INSTANCE, Map.copyOf(names)).result().orElseThrow());
        tag.put("friends", LINKS.encodeStart(NbtOps.INSTANCE, lists(friends)).result().orElseThrow());
        tag.put("requests", LINKS.encodeStart(NbtOps.INSTANCE, lists(requests)).result().orElseThrow());
        return tag;
    }

    public static FriendData load(CompoundTag tag) {
        FriendData data = new FriendData();
        try {
            if (Codec.INT.parse(NbtOps.INSTANCE, tag.get("format")).result().orElse(-1) != 1)
                throw new IllegalArgumentException("未知好友格式");
            data.names.putAll(NAMES.parse(NbtOps.INSTANCE, tag.get("names")).result().orElseThrow());
            LINKS.parse(NbtOps.INSTANCE, tag.get("friends")).result().orElseThrow()
                    .forEach((k, v) -> data.friends.put(k, new LinkedHashSet<>(v)));
            LINKS.parse(NbtOps.INSTANCE, tag.get("requests")).result().orElseThrow()
                    .forEach((k, v) -> data.requests.put(k, new LinkedHashSet<>(v)));
            return data;
        } catch (RuntimeException error) {
            MCphone.LOGGER.error("好友存档损坏，保留原文并锁定；请恢复 mcphone_friends.dat 备份", error);
            // A fresh object rather than data, so no half-read names or links survive into the
            // locked state.
            FriendData locked = new FriendData();
            locked.unreadable = tag.copy();
            return locked;
        }
    }

    private static Map<UUID, List<UUID>> lists(Map<UUID, Set<UUID>> map) {
        Map<UUID, List<UUID>> out = new HashMap<>();
        map.forEach((k, v) -> {
            // Empty sets, which removeRequest leaves behind, are not written.
            if (!v.isEmpty()) out.put(k, List.copyOf(v));
        });
        return out;
    }
}
