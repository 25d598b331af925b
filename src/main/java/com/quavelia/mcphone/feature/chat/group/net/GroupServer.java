/*
 * Turns each decoded GroupCommand into a checked domain operation on the server thread. For every
 * command it checks storage availability, applies a per-player rate limit by command kind, calls
 * GroupService, and answers through the two senders set by install. After a successful change it
 * also refreshes other online players: members get their directory and updated group info, pending
 * invitees get notices, and sent messages go to every online member. A GroupFault becomes a Result
 * reply, or a Deleted reply for deletions. Image file reads and writes run on the background
 * executor and return to the server thread before checking permissions, changing state or sending.
 */
package com.quavelia.mcphone.feature.chat.group.net;

import com.quavelia.mcphone.core.ServerConfig;
import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatImage;
import com.quavelia.mcphone.feature.chat.ChatImageStore;
import com.quavelia.mcphone.feature.chat.group.GroupData;
import com.quavelia.mcphone.feature.chat.group.GroupFault;
import com.quavelia.mcphone.feature.chat.group.GroupImageAssembly;
import com.quavelia.mcphone.feature.chat.group.GroupImageFiles;
import com.quavelia.mcphone.feature.chat.group.GroupInfo;
import com.quavelia.mcphone.feature.chat.group.GroupMember;
import com.quavelia.mcphone.feature.chat.group.GroupRoom;
import com.quavelia.mcphone.feature.chat.group.GroupService;
import com.quavelia.mcphone.feature.chat.group.GroupStatus;
import com.quavelia.mcphone.feature.chat.group.GroupSummary;
import com.quavelia.mcphone.feature.chat.net.ChatImageDataPacket;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.Util;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** 群组网络协议的服务端门面，把协议请求转换为已校验的领域操作。 */
public final class GroupServer {
    private GroupServer() {
    }

    /**
     * One limiter shared by all players. Each check passes the player, the command kind and the
     * current wall-clock millis.
     */
    private static final GroupThrottle THROTTLE = new GroupThrottle();
    /**
     * Keeps partial chunked uploads between calls to handle until accept reports a finished image.
     */
    private static final GroupImageAssembly UPLOADS = new GroupImageAssembly();
    /**
     * Both senders are set only by install and stay null until then.
     */
    private static BiConsumer<ServerPlayer, GroupReply> reply;
    private static BiConsumer<ServerPlayer, ChatImageDataPacket> pixels;

    public static void install(
            final BiConsumer<ServerPlayer, GroupReply> send,
            final BiConsumer<ServerPlayer, ChatImageDataPacket> images) {
        reply = send;
        pixels = images;
    }

    public static void handle(final GroupCommand command, final ServerPlayer player) {
        if (reply == null || pixels == null) {
            throw new IllegalStateException("群网络推送未注册");
        }
        try {
            // state is looked up once per command. Its book() supplies the pending-invitation
            // recipients used by several branches below.
            final GroupData state = GroupData.get(player.level().getServer());
            if (!state.isAvailable()) {
                throw new GroupFault(GroupStatus.UNAVAILABLE);
            }
            // Called for every command, before the availability-checked dispatch starts.
            GroupImageFiles.sweepOnce(player.level().getServer());
            // A command that matches none of the branches below gets no reply at all.
            if (command instanceof GroupCommand.ListRooms) {
                throttle(player, GroupThrottle.Kind.DIRECTORY);
                directory(player);
            } else if (command instanceof GroupCommand.Notices) {
                throttle(player, GroupThrottle.Kind.NOTICES);
                notices(player);
            } else if (command instanceof GroupCommand.Create create) {
                throttle(player, GroupThrottle.Kind.CREATE);
                final GroupRoom created =
                        GroupService.create(player, create.name(), create.members());
                // Members are refreshed before invitees. The invitee list is read after creation
                // using the new room id, and the Result returns that id so the client learns it.
                refreshMembers(player, created);
                refreshInvitationRecipients(player, state.book().pendingRecipients(created.id()));
                result(player, create, GroupStatus.OK, created.id());
            } else if (command instanceof GroupCommand.History history) {
                throttle(player, GroupThrottle.Kind.HISTORY);
                final GroupRoom room = GroupService.read(player, history.group());
                // Only messages visible to the requesting player are included, together with the
                // room's revision and sequence.
                reply.accept(player, new GroupReply.History(history.request(), room.id(),
                        room.revision(), room.sequence(), GroupInfo.of(room), room.visible(player.getUUID())));
            } else if (command instanceof GroupCommand.SendText sendText) {
                throttle(player, GroupThrottle.Kind.TEXT);
                GroupService.sendText(player, sendText.group(), sendText.text());
                deliver(player, sendText.group(), sendText.request());
            } else if (command instanceof GroupCommand.MarkRead markRead) {
                throttle(player, GroupThrottle.Kind.READ);
                // On success no Result is sent. The player only gets a fresh directory.
                GroupService.markRead(player, markRead.group(), markRead.sequence());
                directory(player);
            } else if (command instanceof GroupCommand.Details details) {
                throttle(player, GroupThrottle.Kind.DETAILS);
                final GroupRoom room = GroupService.read(player, details.group());
                reply.accept(player, new GroupReply.Details(
                        details.request(), room.revision(), GroupInfo.of(room)));
            } else if (command instanceof GroupCommand.Delete deletion) {
                delete(deletion, player);
            } else if (command instanceof GroupCommand.Leave leave) {
                throttle(player, GroupThrottle.Kind.MANAGE);
                // Pending invitees are captured before leave runs, and that list is the one
                // notified. Create, Rename and Invite read the list after the change instead.
                final List<UUID> affected = state.book().pendingRecipients(leave.group());
                final GroupRoom room = GroupService.leave(player, leave.group());
                refreshInvitationRecipients(player, affected);
                refreshMembers(player, room);
                result(player, leave, GroupStatus.OK, leave.group());
            } else if (command instanceof GroupCommand.Dissolve dissolve) {
                throttle(player, GroupThrottle.Kind.MANAGE);
                final List<UUID> affected = state.book().pendingRecipients(dissolve.group());
                final GroupRoom room = GroupService.dissolve(player, dissolve.group());
                refreshInvitationRecipients(player, affected);
                refreshMembers(player, room);
                result(player, dissolve, GroupStatus.OK, dissolve.group());
            } else if (command instanceof GroupCommand.Rename rename) {
                throttle(player, GroupThrottle.Kind.MANAGE);
                final GroupRoom room =
                        GroupService.rename(player, rename.group(), rename.name());
                refreshMembers(player, room);
                refreshInvitationRecipients(player, state.book().pendingRecipients(rename.group()));
                result(player, rename, GroupStatus.OK, rename.group());
            } else if (command instanceof GroupCommand.Invite invite) {
                throttle(player, GroupThrottle.Kind.MANAGE);
                final GroupRoom room =
                        GroupService.invite(player, invite.group(), invite.members());
                refreshInvitationRecipients(player, state.book().pendingRecipients(room.id()));
                result(player, invite, GroupStatus.OK, invite.group());
            } else if (command instanceof GroupCommand.RespondInvitation respond) {
                throttle(player, GroupThrottle.Kind.MANAGE);
                final GroupRoom room = GroupService.respondInvitation(
                        player, respond.group(), respond.invitation(), respond.accept());
                // Other members are refreshed only when the invitation is accepted. The responder
                // always gets fresh notices, whether accepting or declining.
                if (respond.accept()) {
                    refreshMembers(player, room);
                }
                notices(player);
                result(player, respond, GroupStatus.OK, respond.group());
            } else if (command instanceof GroupCommand.Images images) {
                // Images and Upload do their own rate-limit checks inside their helpers.
                images(images, player);
            } else if (command instanceof GroupCommand.Upload upload) {
                upload(upload, player);
            }
        } catch (GroupFault exception) {
            // A failed delete still gets a Deleted reply. The status maps BUSY to BUSY,
            // UNAVAILABLE to STORAGE_ERROR and any other status to FORBIDDEN; for example,
            // NOT_MEMBER yields FORBIDDEN, with revision 0 and an empty message list.
            if (command instanceof GroupCommand.Delete deletion) {
                final ChatDeletionResult status =
                        exception.status() == GroupStatus.BUSY ? ChatDeletionResult.BUSY
                                : exception.status() == GroupStatus.UNAVAILABLE
                                ? ChatDeletionResult.STORAGE_ERROR : ChatDeletionResult.FORBIDDEN;
                reply.accept(player, new GroupReply.Deleted(
                        deletion.request(), deletion.group(), deletion.message(),
                        status, 0L, List.of()));
            } else {
                // The Result echoes the command's request id and group, so the client can match it
                // to its pending request.
                result(player, command, exception.status(), command.group());
                // A vanished invitation also triggers fresh notices, so the client replaces its
                // stale list.
                if (command instanceof GroupCommand.RespondInvitation
                        && exception.status() == GroupStatus.INVITATION_GONE) {
                    notices(player);
                }
            }
        }
    }

    /**
     * Only the actor is answered. A false result from GroupService.delete becomes NOT_FOUND, and
     * the room is re-read afterwards so the reply carries the post-delete revision and visible
     * messages.
     */
    private static void delete(final GroupCommand.Delete command, final ServerPlayer player) {
        throttle(player, GroupThrottle.Kind.DELETE);
        final boolean deleted =
                GroupService.delete(player, command.group(), command.message());
        final GroupRoom room = GroupService.read(player, command.group());
        reply.accept(player, new GroupReply.Deleted(
                command.request(), command.group(), command.message(),
                deleted ? ChatDeletionResult.OK : ChatDeletionResult.NOT_FOUND,
                room.revision(), room.visible(player.getUUID())));
        directory(player);
    }

    /**
     * The phone and membership checks run on every chunk, before the config check. The rate limit
     * and the chunk-count cap apply only to chunk 0, so a whole image costs one UPLOAD token; for
     * example, an upload declaring more chunks than ChatImage.maxChunks() is rejected at index 0.
     * The PNG check runs only on the assembled bytes.
     */
    private static void upload(final GroupCommand.Upload command, final ServerPlayer player) {
        GroupService.requirePhone(player);
        GroupService.read(player, command.group());
        if (!ServerConfig.allowChatImages()) {
            throw new GroupFault(GroupStatus.INVALID);
        }
        if (command.index() == 0) {
            throttle(player, GroupThrottle.Kind.UPLOAD);
            if (command.count() > ChatImage.maxChunks()) {
                throw new GroupFault(GroupStatus.INVALID);
            }
        }
        // accept returns null until every chunk has arrived, so intermediate chunks end here with
        // no reply.
        final GroupImageAssembly.Complete complete =
                UPLOADS.accept(player, command, ChatImage.maxBytes(), System.currentTimeMillis());
        if (complete == null) {
            return;
        }
        if (!ChatImageStore.looksLikePng(complete.png())) {
            throw new GroupFault(GroupStatus.INVALID);
        }
        final MinecraftServer server = player.level().getServer();
        Util.backgroundExecutor().execute(() -> {
            final UUID id = GroupImageFiles.write(server, command.group(), complete.png());
            // This task runs after handle has returned, so handle's catch no longer applies. The
            // local catch turns any fault from sendImage or deliver into a Result.
            server.execute(() -> {
                if (id == null) {
                    result(player, command, GroupStatus.UNAVAILABLE, command.group());
                    return;
                }
                try {
                    GroupService.sendImage(
                            player, command.group(), id, command.width(), command.height(),
                            command.frames(), command.frameMs());
                    deliver(player, command.group(), command.request());
                } catch (GroupFault exception) {
                    result(player, command, exception.status(), command.group());
                } finally {
                    // release runs, and clean is reached while storage is available, whether
                    // sendImage succeeded or not. clean is given this upload's id together with
                    // the group's current image references.
                    GroupImageFiles.release(server, id);
                    if (GroupData.get(server).isAvailable()) {
                        GroupImageFiles.clean(server, Set.of(id),
                                GroupService.imageReferences(server, command.group()));
                    }
                }
            });
        });
    }

    /**
     * Ids are deduplicated and filtered by permission on the server thread before the background
     * read. Reading stops at the first image that would push the total past ChatImage.maxBytes();
     * for example, with a limit of 100 and sizes 60, 50 and 10, only the first is sent. Missing
     * files are sent as gone and do not count toward the limit.
     */
    private static void images(final GroupCommand.Images command, final ServerPlayer player) {
        throttle(player, GroupThrottle.Kind.IMAGES);
        final List<UUID> permitted = command.images().stream().distinct()
                .filter(id -> GroupService.mayReadImage(player, command.group(), id))
                .toList();
        final MinecraftServer server = player.level().getServer();
        Util.backgroundExecutor().execute(() -> {
            int size = 0;
            for (final UUID id : permitted) {
                final byte[] png = GroupImageFiles.read(server, id);
                if (png != null && size + png.length > ChatImage.maxBytes()) {
                    break;
                }
                if (png != null) {
                    size += png.length;
                }
                final ChatImageDataPacket packet = png == null
                        ? ChatImageDataPacket.gone(id) : new ChatImageDataPacket(id, png);
                // Permission and connection are checked again on the server thread, because
                // membership can change while the file is being read.
                server.execute(() -> {
                    if (!player.hasDisconnected()
                            && GroupService.mayReadImage(player, command.group(), id)) {
                        pixels.accept(player, packet);
                    }
                });
            }
        });
    }

    /**
     * Rejection becomes a BUSY fault, which handle's catch turns into a reply.
     */
    private static void throttle(
            final ServerPlayer player, final GroupThrottle.Kind kind) {
        if (!THROTTLE.allow(player, kind, System.currentTimeMillis())) {
            throw new GroupFault(GroupStatus.BUSY);
        }
    }

    /**
     * directory, notices and result skip disconnected players, so refreshes and late background
     * replies never send to them.
     */
    private static void directory(final ServerPlayer player) {
        if (!player.hasDisconnected()) {
            reply.accept(player, new GroupReply.Directory(GroupService.summaries(player)));
        }
    }

    private static void notices(final ServerPlayer player) {
        if (!player.hasDisconnected()) {
            reply.accept(player, new GroupReply.Notices(GroupService.notices(player)));
        }
    }

    /**
     * Player ids that are not online are skipped. Online ones get only their notices, not a
     * directory.
     */
    private static void refreshInvitationRecipients(
            final ServerPlayer actor, final List<UUID> players) {
        final MinecraftServer server = actor.level().getServer();
        for (final UUID playerId : players) {
            final ServerPlayer target = server.getPlayerList().getPlayer(playerId);
            if (target != null) {
                notices(target);
            }
        }
    }

    private static void result(
            final ServerPlayer player, final GroupCommand command,
            final GroupStatus status, final UUID group) {
        if (!player.hasDisconnected()) {
            reply.accept(player, new GroupReply.Result(command.request(), group, status));
        }
    }

    /**
     * Each online member gets their directory, then an Updated reply read as that member. A
     * NOT_MEMBER fault from that read is ignored, so such a player receives only the directory.
     * Any other fault propagates to handle's catch.
     */
    private static void refreshMembers(final ServerPlayer actor, final GroupRoom room) {
        final MinecraftServer server = actor.level().getServer();
        for (final GroupMember member : room.members()) {
            final ServerPlayer player = server.getPlayerList().getPlayer(member.id());
            if (player == null) {
                continue;
            }
            directory(player);
            try {
                final GroupRoom current = GroupService.read(player, room.id());
                reply.accept(player, new GroupReply.Updated(
                        current.revision(), GroupInfo.of(current)));
            } catch (GroupFault exception) {
                if (exception.status() != GroupStatus.NOT_MEMBER) {
                    throw exception;
                }
            }
        }
    }

    /**
     * The room is re-read as the actor after the change. Each online member gets a summary
     * computed for their own id, and the actor's request id is echoed to all of them.
     */
    private static void deliver(
            final ServerPlayer actor, final UUID group, final UUID request) {
        final GroupRoom room = GroupService.read(actor, group);
        final MinecraftServer server = actor.level().getServer();
        for (final GroupMember member : room.members()) {
            final ServerPlayer player = server.getPlayerList().getPlayer(member.id());
            if (player != null) {
                reply.accept(player, new GroupReply.Message(
                        request, room.revision(), GroupSummary.of(room, member.id())));
            }
        }
    }
}
