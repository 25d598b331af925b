/*
 * Keeps the server-wide map of player UUIDs to introduction strings as NBT with a format number,
 * and hands out the live ProfileBook through book(). A save that fails to load is copied verbatim
 * and locks the data: book() then throws and write() emits the kept copy, so the damaged save is
 * written back unchanged instead of being replaced by an empty map.
 */
package com.quavelia.mcphone.feature.chat.profile;

import com.mojang.serialization.Codec;
import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.PhoneSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;

/** 磁盘是宽容恢复，客户端包才是严格边界。 */
public final class ProfileData extends PhoneSavedData {
    /**
     * Map keyed by UUID strings; write encodes the book's snapshot with it and load parses with
     * it, so both sides stay matched.
     */
    private static final Codec<Map<UUID, String>> CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.STRING);
    private final ProfileBook book;
    private final CompoundTag unreadable;

    public ProfileData() {
        this(new ProfileBook(), null);
    }

    private ProfileData(ProfileBook book, CompoundTag unreadable) {
        this.book = book;
        this.unreadable = unreadable;
    }

    public static ProfileData get(MinecraftServer server) {
        return getOrCreate(server, "mcphone_profiles", ProfileData::new, ProfileData::load);
    }

    public ProfileBook book() {
        // Locked data throws, so callers never read or edit the empty placeholder book built in
        // load's catch.
        if (unreadable != null)
            throw new IllegalStateException("个人资料存档不可用");
        return book;
    }

    @Override
    protected CompoundTag write(CompoundTag tag) {
        if (unreadable != null)
            return tag.merge(unreadable.copy());
        tag.putInt("format", 1);
        tag.put("introductions", CODEC.encodeStart(NbtOps.INSTANCE, book.snapshot()).result().orElseThrow());
        return tag;
    }

    public static ProfileData load(CompoundTag tag) {
        try {
            // Only format 1 is accepted; a stored format of 2, for example, fails the check and
            // throws, ending in the catch like any other parse failure.
            if (Codec.INT.parse(NbtOps.INSTANCE, tag.get("format")).result().orElse(-1) != 1)
                throw new IllegalArgumentException("未知资料格式");
            return new ProfileData(ProfileBook.restore(CODEC.parse(NbtOps.INSTANCE, tag.get("introductions")).result()
                    .orElseThrow()), null);
        } catch (RuntimeException error) {
            MCphone.LOGGER.error("个人资料存档损坏，保留原文并锁定；请恢复 mcphone_profiles.dat 备份", error);
            return new ProfileData(new ProfileBook(), tag.copy());
        }
    }
}
