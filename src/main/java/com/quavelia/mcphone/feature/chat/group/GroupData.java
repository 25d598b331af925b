/*
 * Persists group chat rooms and invitations as the saved data named "mcphone_groups", encoded into
 * NBT through their codecs under a format number. load accepts formats 1 to 3. Format 1 rooms use
 * the legacy room codec, and invitations are read only from format 3. Any failure while loading
 * logs an error and returns an instance that keeps a copy of the raw tag. In that state book()
 * throws UNAVAILABLE and write puts the raw tag back unchanged, so damaged data is neither served
 * nor overwritten with an empty book.
 */
package com.quavelia.mcphone.feature.chat.group;

import com.mojang.serialization.Codec;
import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.PhoneSavedData;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;

public final class GroupData extends PhoneSavedData {
    private final GroupBook book;
    // null =文件可读可写；非 null = 整档原始数据锁定，服务和写盘同时 fail closed
    private final CompoundTag unreadable;

    public GroupData() {
        this.book = new GroupBook();
        unreadable = null;
    }

    private GroupData(GroupBook book) {
        this.book = book;
        unreadable = null;
    }

    private GroupData(CompoundTag original) {
        book = new GroupBook();
        unreadable = original.copy();
    }

    public static GroupData get(MinecraftServer server) {
        return getOrCreate(server, "mcphone_groups", GroupData::new, GroupData::load);
    }

    public boolean isAvailable() {
        return unreadable == null;
    }

    public GroupBook book() {
        if (!isAvailable()) throw new GroupFault(GroupStatus.UNAVAILABLE);

        return book;
    }

    @Override
    protected CompoundTag write(CompoundTag tag) {
        // Merges a fresh copy, so the kept raw tag is never shared with the output tag.
        if (!isAvailable()) return tag.merge(unreadable.copy());
        // Always writes format 3, so a file loaded as format 1 or 2 is stored as format 3 the next
        // time it is written.
        tag.putInt("format", 3);
        tag.put("rooms", GroupRoom.CODEC.listOf().encodeStart(NbtOps.INSTANCE, book.snapshot())
                .result().orElseThrow(() -> new IllegalStateException("群聊存档写入失败")));
        tag.put("invitations", GroupInvitation.CODEC.listOf().encodeStart(
                NbtOps.INSTANCE, book.invitationSnapshot()).result()
                .orElseThrow(() -> new IllegalStateException("群邀请存档写入失败")));

        return tag;
    }

    public static GroupData load(CompoundTag tag) {
        try {
            var formatTag = tag.get("format");
            // A missing or non-integer format becomes -1 and is rejected just below.
            int format = formatTag == null ? -1 : Codec.INT
                    .parse(NbtOps.INSTANCE, formatTag).result().orElse(-1);
            if (format != 1 && format != 2 && format != 3)
                throw new IllegalStateException("未知群聊存档格式 " + format);
            var roomCodec = format == 1 ? GroupRoom.LEGACY_CODEC : GroupRoom.CODEC;
            var rooms = roomCodec.listOf().parse(NbtOps.INSTANCE, tag.get("rooms"))
                    .result().orElseThrow(() -> new IllegalStateException("群聊存档读取失败"));
            // Formats below 3 carry no invitation list, so they load with an empty one.
            var invitations = format < 3 ? List.<GroupInvitation>of()
                    : GroupInvitation.CODEC.listOf()
                    .parse(NbtOps.INSTANCE, tag.get("invitations")).result()
                    .orElseThrow(() -> new IllegalStateException("群邀请存档读取失败"));
            return new GroupData(GroupBook.restore(rooms, invitations));
        } catch (RuntimeException error) {
            // Any RuntimeException from parsing or restoring lands here. The original tag is kept
            // instead of an empty book, so the next save writes it back rather than erasing it.
            MCphone.LOGGER.error("群聊存档损坏，群聊暂时锁定；请恢复 mcphone_groups.dat 备份", error);
            return new GroupData(tag);
        }
    }
}
