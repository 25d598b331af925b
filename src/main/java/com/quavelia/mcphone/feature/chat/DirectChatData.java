package com.quavelia.mcphone.feature.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.PhoneSavedData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;

/**
 * Direct conversations, one per pair of players: the newest 100 messages, each player's read mark
 * (the time of the last message read; message times strictly increase) and the ids each player
 * deleted for themselves. An unreadable save is kept, written back unchanged and locks the chat.
 */
public final class DirectChatData extends PhoneSavedData {
    private static final int WINDOW = 100;

    private record Conversation(List<ChatMessage> messages, Map<UUID, Long> read, Map<UUID, List<UUID>> hidden) {
        private Conversation {
            messages = new ArrayList<>(messages);
            read = new HashMap<>(read);
            hidden = new HashMap<>(hidden);
        }

        private static final Codec<Conversation> CODEC = RecordCodecBuilder.create(i -> i.group(
                ChatMessage.CODEC.listOf().fieldOf("messages").forGetter(Conversation::messages),
                Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG).fieldOf("read").forGetter(Conversation::read),
                Codec.unboundedMap(UUIDUtil.STRING_CODEC, UUIDUtil.CODEC.listOf()).fieldOf("hidden")
                        .forGetter(Conversation::hidden)
        ).apply(i, Conversation::new));
    }

    private static final Codec<Map<String, Conversation>> CODEC = Codec.unboundedMap(Codec.STRING, Conversation.CODEC);
    private final Map<String, Conversation> conversations = new HashMap<>();
    private CompoundTag unreadable;

    public static DirectChatData get(MinecraftServer server) {
        return getOrCreate(server, "mcphone_direct_chats", DirectChatData::new, DirectChatData::load);
    }

    public boolean isAvailable() {
        return unreadable == null;
    }

    /** The conversation as this player sees it, oldest first, without what they deleted. */
    public List<ChatMessage> visible(UUID player, UUID peer) {
        Conversation c = conversations.get(key(player, peer));
        if (c == null) return List.of();
        List<UUID> hidden = c.hidden().getOrDefault(player, List.of());
        return c.messages().stream().filter(m -> !hidden.contains(m.id())).toList();
    }

    public int unread(UUID player, UUID peer) {
        Conversation c = conversations.get(key(player, peer));
        long seen = c == null ? 0L : c.read().getOrDefault(player, 0L);
        return (int) visible(player, peer).stream().filter(m -> m.time() > seen && !m.sender().equals(player)).count();
    }

    /** Any stored message of the conversation, whoever deleted it for themselves. */
    public Optional<ChatMessage> find(UUID a, UUID b, UUID message) {
        Conversation c = conversations.get(key(a, b));
        return c == null ? Optional.empty() : c.messages().stream().filter(m -> m.id().equals(message)).findFirst();
    }

    /** A time for the next message: now, or just after the last message if the clock lags. */
    public long nextTime(UUID a, UUID b, long now) {
        Conversation c = conversations.get(key(a, b));
        return c == null || c.messages().isEmpty() ? now : Math.max(now, c.messages().get(c.messages().size() - 1).time() + 1);
    }

    /** Adds the message; the oldest beyond 100 drop out, also from the deleted lists. */
    public void append(UUID a, UUID b, ChatMessage message) {
        Conversation c = conversations.computeIfAbsent(key(a, b), k -> new Conversation(List.of(), Map.of(), Map.of()));
        c.messages().add(message);
        while (c.messages().size() > WINDOW) {
            UUID gone = c.messages().remove(0).id();
            c.hidden().replaceAll((player, ids) -> ids.stream().filter(id -> !id.equals(gone)).toList());
        }
    }

    /** Marks everything so far read for the player; false when nothing changed. */
    public boolean markRead(UUID player, UUID peer) {
        Conversation c = conversations.get(key(player, peer));
        if (c == null || c.messages().isEmpty()) return false;
        long last = c.messages().get(c.messages().size() - 1).time();
        return !Long.valueOf(last).equals(c.read().put(player, last));
    }

    /** Deletes a message for this player only; false when they cannot see such a message. */
    public boolean hide(UUID player, UUID peer, UUID message) {
        if (visible(player, peer).stream().noneMatch(m -> m.id().equals(message))) return false;
        conversations.get(key(player, peer)).hidden().merge(player, List.of(message),
                (old, add) -> Stream.concat(old.stream(), add.stream()).toList());
        return true;
    }

    @Override
    protected CompoundTag write(CompoundTag tag) {
        if (unreadable != null)
            return tag.merge(unreadable.copy());
        tag.putInt("format", 1);
        tag.put("conversations", CODEC.encodeStart(NbtOps.INSTANCE, conversations).result().orElseThrow());
        return tag;
    }

    public static DirectChatData load(CompoundTag tag) {
        DirectChatData data = new DirectChatData();
        try {
            if (Codec.INT.parse(NbtOps.INSTANCE, tag.get("format")).result().orElse(-1) != 1)
                throw new IllegalArgumentException("未知私聊格式");
            data.conversations.putAll(CODEC.parse(NbtOps.INSTANCE, tag.get("conversations")).result().orElseThrow());
        } catch (RuntimeException error) {
            MCphone.LOGGER.error("私聊存档损坏，保留原文并锁定；请恢复 mcphone_direct_chats.dat 备份", error);
            data.conversations.clear();
            data.unreadable = tag.copy();
        }
        return data;
    }

    private static String key(UUID a, UUID b) {
        return a.compareTo(b) < 0 ? a + "/" + b : b + "/" + a;
    }
}
