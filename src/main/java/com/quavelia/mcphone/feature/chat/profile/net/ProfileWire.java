/*
 * Defines the profile protocol's query and reply records, their size rules and their byte layout.
 * The records validate in their constructors, so a value that breaks the limits cannot be built on
 * either side, and each read method consumes fields in exactly the order its write method produced
 * them.
 */
package com.quavelia.mcphone.feature.chat.profile.net;

import io.netty.handler.codec.DecoderException;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public final class ProfileWire {
    public static final int NAME_LENGTH = 64;

    private ProfileWire() {
    }

    public enum Status {
        /**
         * Ids are fixed per constant, so reordering the enum does not change what goes on the
         * wire.
         */
        OK(0), FORBIDDEN(1), INVALID(2), BUSY(3), UNAVAILABLE(4);
        private final int wireId;

        Status(int wireId) {
            this.wireId = wireId;
        }

        public int wireId() {
            return wireId;
        }

        public static Status fromWire(int id) {
            for (Status status : values())
                if (status.wireId == id)
                    return status;
            // Any id outside 0 to 4 aborts decoding of the reply.
            throw new DecoderException("非法资料状态 " + id);
        }
    }

    public record Query(UUID request, UUID target, boolean update, String introduction) {
        public Query {
            Objects.requireNonNull(request);
            Objects.requireNonNull(target);
            Objects.requireNonNull(introduction);
            // Introductions are capped at 160 characters, and a plain lookup must carry an empty
            // one: update false with the text "hi" is rejected.
            if (introduction.length() > 160 || (!update && !introduction.isEmpty()))
                throw new IllegalArgumentException("无效资料请求");
        }
    }

    public record Reply(UUID request, UUID target, Status status, String name, String introduction) {
        public Reply {
            Objects.requireNonNull(request);
            Objects.requireNonNull(target);
            Objects.requireNonNull(status);
            Objects.requireNonNull(name);
            Objects.requireNonNull(introduction);
            if (name.length() > NAME_LENGTH || introduction.length() > 160)
                throw new IllegalArgumentException("资料超限");
        }
    }

    public static void writeQuery(Query q, FriendlyByteBuf b) {
        b.writeUUID(q.request());
        b.writeUUID(q.target());
        b.writeBoolean(q.update());
        b.writeUtf(q.introduction(), 160);
    }

    public static Query readQuery(FriendlyByteBuf b) {
        return new Query(b.readUUID(), b.readUUID(), b.readBoolean(), b.readUtf(160));
    }

    public static void writeReply(Reply r, FriendlyByteBuf b) {
        b.writeUUID(r.request());
        b.writeUUID(r.target());
        // Status travels as its fixed wireId in a VarInt, not as the enum ordinal.
        b.writeVarInt(r.status().wireId());
        b.writeUtf(r.name(), NAME_LENGTH);
        b.writeUtf(r.introduction(), 160);
    }

    public static Reply readReply(FriendlyByteBuf b) {
        return new Reply(b.readUUID(), b.readUUID(), Status.fromWire(b.readVarInt()), b.readUtf(NAME_LENGTH),
                b.readUtf(160));
    }
}
