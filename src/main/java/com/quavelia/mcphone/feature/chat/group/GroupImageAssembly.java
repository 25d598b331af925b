package com.quavelia.mcphone.feature.chat.group;

import com.quavelia.mcphone.feature.chat.group.net.GroupCommand;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

/**
 * Joins the Upload chunks of one transfer (player and request id). Chunk 0 opens the transfer and
 * fixes its group, size, frames and chunk count; a chunk that disagrees, repeats an index, comes
 * without its chunk 0 or pushes the total past maxBytes drops the transfer as INVALID. Transfers
 * idle for a minute are dropped, and a player has at most two open at once.
 */
public final class GroupImageAssembly {
    private static final long IDLE_MS = 60_000;
    private static final int PER_PLAYER = 2;

    /** The joined bytes, a fresh array nobody else holds. */
    public record Complete(byte[] png) {}

    private record Key(UUID player, UUID request) {}

    private static final class Transfer {
        final GroupCommand.Upload first;
        final byte[][] chunks;
        int received;
        int total;
        long touched;

        Transfer(GroupCommand.Upload first) {
            this.first = first;
            this.chunks = new byte[first.count()][];
        }
    }

    private final Map<Key, Transfer> transfers = new HashMap<>();

    public Complete accept(ServerPlayer player, GroupCommand.Upload upload, int maxBytes, long now) {
        transfers.values().removeIf(transfer -> now - transfer.touched > IDLE_MS);
        var key = new Key(player.getUUID(), upload.request());
        Transfer transfer = transfers.get(key);
        if (upload.index() == 0) {
            long open = transfers.keySet().stream().filter(other -> other.player().equals(key.player())).count();
            if (transfer != null || open >= PER_PLAYER) throw drop(key);
            transfer = new Transfer(upload);
            transfers.put(key, transfer);
        } else if (transfer == null || !matches(transfer.first, upload) || transfer.chunks[upload.index()] != null) {
            throw drop(key);
        }
        byte[] data = upload.data();
        transfer.total += data.length;
        if (transfer.total > maxBytes) throw drop(key);
        transfer.chunks[upload.index()] = data;
        transfer.touched = now;
        if (++transfer.received < transfer.chunks.length) return null;
        transfers.remove(key);
        var png = new ByteArrayOutputStream(transfer.total);
        for (byte[] chunk : transfer.chunks) png.writeBytes(chunk);
        return new Complete(png.toByteArray());
    }

    private static boolean matches(GroupCommand.Upload first, GroupCommand.Upload next) {
        return List.of(first.group(), first.width(), first.height(), first.frames(), first.frameMs(), first.count())
                .equals(List.of(next.group(), next.width(), next.height(), next.frames(), next.frameMs(), next.count()));
    }

    private GroupFault drop(Key key) {
        transfers.remove(key);
        return new GroupFault(GroupStatus.INVALID);
    }
}
