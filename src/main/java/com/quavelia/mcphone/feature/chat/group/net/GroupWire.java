/*
 * Converts group chat requests and their replies to and from Minecraft network buffers, and back.
 * Each top-level message carries a varint tag that the writer picks with an instanceof chain and
 * the reader maps back to a record. The writer and reader must put fields in the same order with
 * the same length limits, or the stream misaligns. Chat message bodies are not encoded here: the
 * caller passes in a message codec, which is handed down through the summary and entry helpers. On
 * read, revisions, sequences and invite timestamps go through nonnegative, which rejects negative
 * values with a DecoderException.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import com.quavelia.mcphone.core.net.Wire;
import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.group.GroupInfo;
import com.quavelia.mcphone.feature.chat.group.GroupInviteNotice;
import com.quavelia.mcphone.feature.chat.group.GroupMember;
import com.quavelia.mcphone.feature.chat.group.GroupMessage;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;

import io.netty.handler.codec.DecoderException;

import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;

/** Binary codec for group chat commands and replies. */
public final class GroupWire {

    /**
     * The class has only static members, so it is never instantiated.
     */
    private GroupWire() {
    }

    /**
     * Writes the request UUID, then the command tag, then the group UUID when one is set, then any
     * fields specific to that command; readCommand expects exactly this order.
     */
    public static void writeCommand(GroupCommand value, FriendlyByteBuf buffer) {
        buffer.writeUUID(value.request());
        // The tag numbers must match the branches in readCommand; for example, Rename writes 9 and
        // is read back by case 9. A command type not listed here gets -1 and is rejected on the
        // next line.
        int id = value instanceof GroupCommand.ListRooms ? 0 : value instanceof GroupCommand.Create ? 1
                : value instanceof GroupCommand.History ? 2 : value instanceof GroupCommand.SendText ? 3
                : value instanceof GroupCommand.Delete ? 4 : value instanceof GroupCommand.MarkRead ? 5
                : value instanceof GroupCommand.Details ? 6 : value instanceof GroupCommand.Leave ? 7
                : value instanceof GroupCommand.Dissolve ? 8 : value instanceof GroupCommand.Rename ? 9
                : value instanceof GroupCommand.Images ? 10 : value instanceof GroupCommand.Upload ? 11
                : value instanceof GroupCommand.Invite ? 12 : value instanceof GroupCommand.Notices ? 13
                : value instanceof GroupCommand.RespondInvitation ? 14 : -1;
        if (id < 0) throw new IllegalArgumentException("群请求尚未登记编码");
        buffer.writeVarInt(id);
        // readCommand reads no group for tags 0, 1 and 13, so ListRooms, Create and Notices must
        // carry a null group. All other commands must carry one, or the reader would misread the
        // following bytes.
        if (value.group() != null) buffer.writeUUID(value.group());
        if (value instanceof GroupCommand.Create create) {
            // The name is limited to 32 characters and the member list is given 127 as its limit;
            // readCommand uses the same limits for tag 1.
            buffer.writeUtf(create.name(), 32); Wire.writeList(buffer, create.members(), 127, (v, b) -> b.writeUUID(v));
        } else if (value instanceof GroupCommand.SendText text) buffer.writeUtf(text.text(), 256);
        else if (value instanceof GroupCommand.Delete delete) buffer.writeUUID(delete.message());
        else if (value instanceof GroupCommand.MarkRead read) buffer.writeVarLong(read.sequence());
        else if (value instanceof GroupCommand.Rename rename) buffer.writeUtf(rename.name(), 32);
        else if (value instanceof GroupCommand.Invite invite) Wire.writeList(buffer, invite.members(), 127, (v, b) -> b.writeUUID(v));
        else if (value instanceof GroupCommand.RespondInvitation reply) {
            // Invitation id first, then the accept flag, which is the order the default branch of
            // readCommand reads them in.
            buffer.writeUUID(reply.invitation()); buffer.writeBoolean(reply.accept());
        } else if (value instanceof GroupCommand.Images images) Wire.writeList(buffer, images.images(), 20, (v, b) -> b.writeUUID(v));
        else if (value instanceof GroupCommand.Upload upload) {
            // The six image parameters are written as varints in a fixed order: width, height,
            // frames, frameMs, index, count. The reader consumes them by position, so the order
            // must not change.
            buffer.writeVarInt(upload.width()); buffer.writeVarInt(upload.height()); buffer.writeVarInt(upload.frames());
            buffer.writeVarInt(upload.frameMs()); buffer.writeVarInt(upload.index()); buffer.writeVarInt(upload.count());
            // The chunk bytes come last, with 16384 as the byte limit on both sides.
            Wire.writeBytes(buffer, upload.data(), 16384);
        }
    }

    /**
     * Tags 0, 1 and 13 return before the group UUID is read, because those commands carry no
     * group.
     */
    public static GroupCommand readCommand(FriendlyByteBuf buffer) {
        UUID request = buffer.readUUID();
        int id = buffer.readVarInt();
        if (id == 0) return new GroupCommand.ListRooms(request);
        if (id == 1) return new GroupCommand.Create(request, buffer.readUtf(32), Wire.readList(buffer, 127, value -> value.readUUID()));
        if (id == 13) return new GroupCommand.Notices(request);
        // Tags outside 2..14 are rejected before any more bytes are consumed; for example, tag 15
        // throws at this point.
        if (id < 2 || id > 14) throw new DecoderException("未知群请求 " + id);
        UUID group = buffer.readUUID();
        return switch (id) {
            case 2 -> new GroupCommand.History(request, group);
            case 3 -> new GroupCommand.SendText(request, group, buffer.readUtf(256));
            case 4 -> new GroupCommand.Delete(request, group, buffer.readUUID());
            case 5 -> new GroupCommand.MarkRead(request, group, buffer.readVarLong());
            case 6 -> new GroupCommand.Details(request, group);
            case 7 -> new GroupCommand.Leave(request, group);
            case 8 -> new GroupCommand.Dissolve(request, group);
            case 9 -> new GroupCommand.Rename(request, group, buffer.readUtf(32));
            case 10 -> new GroupCommand.Images(request, group, Wire.readList(buffer, 20, value -> value.readUUID()));
            case 11 -> new GroupCommand.Upload(request, group, buffer.readVarInt(), buffer.readVarInt(),
                    buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), Wire.readBytes(buffer, 16384));
            case 12 -> new GroupCommand.Invite(request, group, Wire.readList(buffer, 127, value -> value.readUUID()));
            // Only tag 14 reaches this default, because 0, 1 and 13 have already returned and all
            // other values threw above.
            default -> new GroupCommand.RespondInvitation(request, group, buffer.readUUID(), buffer.readBoolean());
        };
    }

    /**
     * Replies have no common header after the tag: each variant writes its own request UUID if it
     * has one, and Directory, Updated and Notices have none. The message codec writes every
     * embedded ChatMessage.
     */
    public static void writeReply(GroupReply value, FriendlyByteBuf buffer, BiConsumer<ChatMessage, FriendlyByteBuf> message) {
        int id = value instanceof GroupReply.Directory ? 0 : value instanceof GroupReply.History ? 1
                : value instanceof GroupReply.Message ? 2 : value instanceof GroupReply.Result ? 3
                : value instanceof GroupReply.Details ? 4 : value instanceof GroupReply.Deleted ? 5
                : value instanceof GroupReply.Updated ? 6 : value instanceof GroupReply.Notices ? 7 : -1;
        if (id < 0) throw new IllegalArgumentException("群响应尚未登记编码");
        buffer.writeVarInt(id);
        // Up to 32 room summaries, each written by summary with the caller's message codec.
        if (value instanceof GroupReply.Directory directory) Wire.writeList(buffer, directory.groups(), 32, (v, b) -> summary(v, b, message));
        else if (value instanceof GroupReply.History history) {
            // History order: request, group, revision, sequence, group info, then up to 100
            // message entries.
            buffer.writeUUID(history.request()); buffer.writeUUID(history.group()); buffer.writeVarLong(history.revision()); buffer.writeVarLong(history.sequence()); info(history.info(), buffer);
            Wire.writeList(buffer, history.messages(), 100, (v, b) -> entry(v, b, message));
        } else if (value instanceof GroupReply.Message reply) {
            buffer.writeUUID(reply.request()); buffer.writeVarLong(reply.revision()); summary(reply.summary(), buffer, message);
        } else if (value instanceof GroupReply.Result reply) {
            // A presence flag comes before the optional group so the reader knows whether a UUID
            // follows.
            buffer.writeUUID(reply.request()); buffer.writeBoolean(reply.group() != null);
            if (reply.group() != null) buffer.writeUUID(reply.group());
            // The status is sent as its wireId and mapped back with GroupStatus.fromWire.
            buffer.writeVarInt(reply.status().wireId());
        } else if (value instanceof GroupReply.Details details) {
            buffer.writeUUID(details.request()); buffer.writeVarLong(details.revision()); info(details.info(), buffer);
        } else if (value instanceof GroupReply.Updated updated) { buffer.writeVarLong(updated.revision()); info(updated.info(), buffer); }
        else if (value instanceof GroupReply.Notices notices) Wire.writeList(buffer, notices.invitations(), 64, GroupWire::notice);
        else if (value instanceof GroupReply.Deleted deleted) {
            buffer.writeUUID(deleted.request()); buffer.writeUUID(deleted.group()); buffer.writeUUID(deleted.message());
            // The deletion status is sent as its wireId and the reader maps it with
            // ChatDeletionResult.fromWire, followed by the revision and up to 100 message entries.
            buffer.writeVarInt(deleted.status().wireId()); buffer.writeVarLong(deleted.revision());
            Wire.writeList(buffer, deleted.messages(), 100, (v, b) -> entry(v, b, message));
        }
    }

    /**
     * Each case reads its fields inside the constructor arguments. This works because Java
     * evaluates arguments left to right, so the argument order must match the write order in
     * writeReply.
     */
    public static GroupReply readReply(FriendlyByteBuf buffer, Function<FriendlyByteBuf, ChatMessage> message) {
        return switch (buffer.readVarInt()) {
            case 0 -> new GroupReply.Directory(Wire.readList(buffer, 32, value -> summary(value, message)));
            // Revision and sequence must be non-negative; the message list is decoded with the
            // caller's codec.
            case 1 -> new GroupReply.History(buffer.readUUID(), buffer.readUUID(), nonnegative(buffer.readVarLong()),
                    nonnegative(buffer.readVarLong()), info(buffer), Wire.readList(buffer, 100, value -> entry(value, message)));
            case 2 -> new GroupReply.Message(buffer.readUUID(), nonnegative(buffer.readVarLong()), summary(buffer, message));
            // The boolean decides whether a group UUID is read or null is passed.
            case 3 -> new GroupReply.Result(buffer.readUUID(), buffer.readBoolean() ? buffer.readUUID() : null,
                    GroupStatus.fromWire(buffer.readVarInt()));
            case 4 -> new GroupReply.Details(buffer.readUUID(), nonnegative(buffer.readVarLong()), info(buffer));
            case 5 -> new GroupReply.Deleted(buffer.readUUID(), buffer.readUUID(), buffer.readUUID(),
                    ChatDeletionResult.fromWire(buffer.readVarInt()), nonnegative(buffer.readVarLong()), Wire.readList(buffer, 100, value -> entry(value, message)));
            case 6 -> new GroupReply.Updated(nonnegative(buffer.readVarLong()), info(buffer));
            case 7 -> new GroupReply.Notices(Wire.readList(buffer, 64, GroupWire::notice));
            // Any tag other than 0..7, such as 8, fails decoding.
            default -> throw new DecoderException("未知群响应");
        };
    }

    /**
     * Writes the invite id, group id and group name, then the inviter's id and name, then the
     * creation and expiry times as varlongs.
     */
    private static void notice(GroupInviteNotice value, FriendlyByteBuf buffer) {
        buffer.writeUUID(value.id()); buffer.writeUUID(value.group()); buffer.writeUtf(value.name(), 32);
        buffer.writeUUID(value.inviter().id()); buffer.writeUtf(value.inviter().name(), 32);
        buffer.writeVarLong(value.createdAt()); buffer.writeVarLong(value.expiresAt());
    }
    /**
     * Rebuilds the inviter as a GroupMember and rejects negative creation or expiry times.
     */
    private static GroupInviteNotice notice(FriendlyByteBuf buffer) {
        return new GroupInviteNotice(buffer.readUUID(), buffer.readUUID(), buffer.readUtf(32),
                new GroupMember(buffer.readUUID(), buffer.readUtf(32)), nonnegative(buffer.readVarLong()), nonnegative(buffer.readVarLong()));
    }

    /**
     * Writes the sequence number and the sender name (up to 32 characters) before passing the
     * message itself to the caller's codec, which must write exactly what the matching reader
     * consumes.
     */
    private static void entry(GroupMessage value, FriendlyByteBuf buffer, BiConsumer<ChatMessage, FriendlyByteBuf> codec) {
        buffer.writeVarLong(value.sequence()); buffer.writeUtf(value.senderName(), 32); codec.accept(value.message(), buffer);
    }
    private static GroupMessage entry(FriendlyByteBuf buffer, Function<FriendlyByteBuf, ChatMessage> codec) {
        return new GroupMessage(buffer.readVarLong(), buffer.readUtf(32), codec.apply(buffer));
    }
    /**
     * Writes the group id, name and owner, then up to 128 members as id and name pairs.
     */
    private static void info(GroupInfo value, FriendlyByteBuf buffer) {
        buffer.writeUUID(value.id()); buffer.writeUtf(value.name(), 32); buffer.writeUUID(value.owner());
        Wire.writeList(buffer, value.members(), 128, (v, b) -> { b.writeUUID(v.id()); b.writeUtf(v.name(), 32); });
    }
    private static GroupInfo info(FriendlyByteBuf buffer) {
        return new GroupInfo(buffer.readUUID(), buffer.readUtf(32), buffer.readUUID(),
                Wire.readList(buffer, 128, value -> new GroupMember(value.readUUID(), value.readUtf(32))));
    }
    /**
     * Writes id, name and owner, then the member count, up to 4 portrait UUIDs, an optional last
     * message, and the unread count last.
     */
    private static void summary(GroupSummary value, FriendlyByteBuf buffer, BiConsumer<ChatMessage, FriendlyByteBuf> codec) {
        buffer.writeUUID(value.id()); buffer.writeUtf(value.name(), 32); buffer.writeUUID(value.owner());
        buffer.writeVarInt(value.memberCount()); Wire.writeList(buffer, value.portraits(), 4, (v, b) -> b.writeUUID(v));
        // The flag tells the reader whether an entry follows; the summary reader uses it to choose
        // between Optional.of and Optional.empty.
        buffer.writeBoolean(value.last().isPresent()); value.last().ifPresent(message -> entry(message, buffer, codec));
        buffer.writeVarInt(value.unread());
    }
    private static GroupSummary summary(FriendlyByteBuf buffer, Function<FriendlyByteBuf, ChatMessage> codec) {
        return new GroupSummary(buffer.readUUID(), buffer.readUtf(32), buffer.readUUID(), buffer.readVarInt(),
                Wire.readList(buffer, 4, value -> value.readUUID()), buffer.readBoolean() ? Optional.of(entry(buffer, codec)) : Optional.empty(),
                buffer.readVarInt());
    }
    /**
     * A varlong can decode to any long, including negatives; for example, a decoded -1 throws here
     * instead of becoming a revision or sequence number.
     */
    private static long nonnegative(long value) {
        if (value < 0) throw new DecoderException("负的群版本/序号");
        return value;
    }
}
