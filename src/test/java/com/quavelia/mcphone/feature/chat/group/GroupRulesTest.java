/*
 * Checks the group rules directly on GroupBook, the loading and saving of GroupData in each save
 * format, and one rule of GroupClientCache. GroupBook must check a whole request before changing
 * anything, return the same room object when a call changes nothing, and raise the room revision
 * only on a real change. The save tests build NBT tags by hand with the rooms, invitations and tag
 * helpers, so that older formats and damaged saves can be fed to GroupData.load.
 */
package com.quavelia.mcphone.feature.chat.group;

import static org.junit.jupiter.api.Assertions.*;

import com.quavelia.mcphone.feature.chat.ChatDeletionResult;
import com.quavelia.mcphone.feature.chat.ChatMessage;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupReply;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import org.junit.jupiter.api.Test;

class GroupRulesTest {
    final GroupMember owner = new GroupMember(UUID.randomUUID(), "Owner");
    final GroupMember guest = new GroupMember(UUID.randomUUID(), "Guest");

    @Test
    void bookChecksBeforeItChangesAndRaisesTheRevisionOnEveryChange() {
        var book = new GroupBook();
        // The predicate accepts only the guest, so the unknown second member makes the whole
        // create fail with INVALID; the empty snapshot and zero invitations show that nothing was
        // half made.
        assertEquals(GroupStatus.INVALID, assertThrows(GroupFault.class, () -> book.create(UUID.randomUUID(), owner,
                "R", List.of(guest, new GroupMember(UUID.randomUUID(), "Stranger")), guest.id()::equals)).status());
        assertEquals(List.of(), book.snapshot());
        assertEquals(0, book.invitationCount());

        GroupRoom room = book.create(UUID.randomUUID(), owner, "R", List.of(guest), id -> true);
        UUID g = room.id();
        UUID first = book.append(g, owner.id(), "Owner", ChatMessage.text(owner.id(), "first", 1)).message().id();
        // Asking to mark 99 as read records 1, the only sequence the room has so far.
        GroupRoom read = book.markRead(g, owner.id(), 99);
        assertEquals(1L, read.read().get(owner.id()));
        // Repeating the mark, or renaming to the current name, changes nothing, so the same room
        // instance comes back.
        assertSame(read, book.markRead(g, owner.id(), 99));
        assertSame(read, book.rename(g, owner.id(), "R"));
        assertEquals(GroupStatus.INVALID, assertThrows(GroupFault.class, () -> book.leave(g, owner.id())).status());
        // The guest was only invited and has not joined, so hiding is refused with NOT_MEMBER.
        assertEquals(GroupStatus.NOT_MEMBER, assertThrows(GroupFault.class, () -> book.hide(g, guest.id(), first)).status());
        assertTrue(book.hide(g, owner.id(), first));
        // Hiding a message that is already hidden returns false.
        assertFalse(book.hide(g, owner.id(), first));
        // Of the calls made since read, only the first hide changed the room, so the revision is
        // exactly one higher.
        assertEquals(read.revision() + 1, book.room(g, owner.id()).revision());
        assertSame(book.room(g, owner.id()), book.room(g, owner.id()));

        // The 100-message window evicts the first message and drops it from the hidden list.
        for (int i = 0; i < 100; i++) book.append(g, owner.id(), "Owner", ChatMessage.text(owner.id(), "m" + i, 2 + i));
        GroupRoom full = book.room(g, owner.id());
        // One append plus 100 more give sequences 1 to 101; the room keeps 2 to 101, so the size
        // is 100, the sequence is 101 and the owner's hidden list is empty.
        assertEquals(List.of(100, 101L, List.of()), List.of(full.messages().size(), full.sequence(), full.deleted().get(owner.id())));
    }

    @Test
    void savesLoadInEachFormat() {
        var book = new GroupBook();
        UUID g = book.create(UUID.randomUUID(), owner, "R", List.of(guest), id -> true).id();
        book.append(g, owner.id(), "Owner", ChatMessage.text(owner.id(), "hello", 1));
        // Format 1 rooms lack joined_after. Formats 1 and 2 load no invitations, format 3 loads
        // the one pending invitation, and every save is written as format 3.
        for (int format = 1; format <= 3; format++) {
            GroupData data = GroupData.load(tag(format, rooms(book, format == 1), invitations(book)));
            assertTrue(data.isAvailable());
            assertEquals(book.snapshot(), data.book().snapshot());
            assertEquals(format == 3 ? 1 : 0, data.book().invitationCount());
            assertEquals(3, data.save(new CompoundTag()).getInt("format"));
        }
    }

    @Test
    void unreadableSaveLocksAndIsWrittenBackUnchanged() {
        var book = new GroupBook();
        UUID g = book.create(UUID.randomUUID(), owner, "R", List.of(guest), id -> true).id();
        book.append(g, owner.id(), "Owner", ChatMessage.text(owner.id(), "hello", 1));
        ListTag rooms = rooms(book, false);
        ListTag twice = rooms.copy();
        twice.add(rooms.get(0).copy());
        ListTag behind = rooms.copy();
        ((CompoundTag) behind.get(0)).put("sequence", LongTag.valueOf(0));
        ListTag stranger = rooms.copy();
        ((CompoundTag) stranger.get(0)).put("owner", UUIDUtil.CODEC.encodeStart(NbtOps.INSTANCE, UUID.randomUUID()).result().orElseThrow());
        var member = new GroupInvitation(UUID.randomUUID(), g, guest, owner.id(), 1, 2);
        ListTag invited = (ListTag) GroupInvitation.CODEC.listOf().encodeStart(NbtOps.INSTANCE, List.of(member)).result().orElseThrow();
        // Five damaged saves: the unknown format 9, the same room twice, a room whose sequence is
        // 0 behind its messages, a room whose owner is a random id, and a hand-built invitation
        // for the guest to this room.
        for (CompoundTag broken : List.of(tag(9, rooms, invitations(book)), tag(3, twice, new ListTag()),
                tag(2, behind, new ListTag()), tag(3, stranger, new ListTag()), tag(3, rooms, invited))) {
            GroupData data = GroupData.load(broken);
            assertFalse(data.isAvailable());
            // A damaged save makes the data unavailable: book() throws UNAVAILABLE, and save
            // writes the loaded tag back as it was, so the stored data is not overwritten.
            assertEquals(GroupStatus.UNAVAILABLE, assertThrows(GroupFault.class, data::book).status());
            assertEquals(broken, data.save(new CompoundTag()));
        }
    }

    @Test
    void clientIgnoresMessagesOlderThanItsLastDeletion() {
        UUID g = UUID.randomUUID();
        GroupMessage a = entry(1), b = entry(2);
        var info = new GroupInfo(g, "R", owner.id(), List.of(owner));
        GroupClientCache.accept(new GroupReply.History(GroupClientCache.open(g), g, 4, 2, info, List.of(a, b)));
        UUID deletion = UUID.randomUUID();
        GroupClientCache.beginDeletion(g, a.message().id(), deletion);
        GroupClientCache.accept(new GroupReply.Deleted(deletion, g, a.message().id(), ChatDeletionResult.OK, 6, List.of(b)));
        GroupMessage stale = entry(3), fresh = entry(4);
        // The deletion reply carries 6, so the pushed message numbered 5 falls below it and is
        // dropped, while the one numbered 6 is kept after b.
        GroupClientCache.accept(new GroupReply.Message(UUID.randomUUID(), 5, summary(g, stale)));
        GroupClientCache.accept(new GroupReply.Message(UUID.randomUUID(), 6, summary(g, fresh)));
        assertEquals(List.of(b, fresh), GroupClientCache.entries());
        // GroupClientCache is used through static calls, so it is cleared to keep its state out of
        // other tests.
        GroupClientCache.clear();
    }

    /**
     * The sequence doubles as the message time, so entries differ in both.
     */
    private GroupMessage entry(long sequence) {
        return new GroupMessage(sequence, "Owner", ChatMessage.text(owner.id(), "m" + sequence, sequence));
    }

    private GroupSummary summary(UUID g, GroupMessage last) {
        // A room summary with one member, the given message as its last one and nothing unread.
        return new GroupSummary(g, "R", owner.id(), 1, List.of(owner.id()), Optional.of(last), 0);
    }

    /** The rooms as saved; legacy leaves out joined_after as format 1 did. */
    private static ListTag rooms(GroupBook book, boolean legacy) {
        // The rooms are encoded with the same codec the save uses, then copied key by key so that
        // one key can be dropped.
        var saved = (ListTag) GroupRoom.CODEC.listOf().encodeStart(NbtOps.INSTANCE, book.snapshot()).result().orElseThrow();
        var out = new ListTag();
        for (Tag room : saved) {
            var copy = new CompoundTag();
            for (String key : ((CompoundTag) room).getAllKeys()) {
                if (!legacy || !key.equals("joined_after")) copy.put(key, ((CompoundTag) room).get(key));
            }
            out.add(copy);
        }
        return out;
    }

    private static ListTag invitations(GroupBook book) {
        return (ListTag) GroupInvitation.CODEC.listOf().encodeStart(NbtOps.INSTANCE, book.invitationSnapshot()).result().orElseThrow();
    }

    /**
     * Only the three keys format, rooms and invitations are written, and that is all
     * GroupData.load is given here.
     */
    private static CompoundTag tag(int format, ListTag rooms, ListTag invitations) {
        var tag = new CompoundTag();
        tag.putInt("format", format);
        tag.put("rooms", rooms);
        tag.put("invitations", invitations);
        return tag;
    }
}
