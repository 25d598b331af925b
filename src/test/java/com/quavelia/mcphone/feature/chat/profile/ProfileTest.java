/*
 * Exercises the phone's profile feature end to end on an in-process host that keeps its world in a
 * temp directory. The helper `ask` registers a request id in the client cache, sends a query
 * packet to the server and runs the host until idle, so the reply is cached when it is taken out.
 * The first test has two players write introductions, read one another's and be refused an edit of
 * someone else's, then restarts on the same directory to check the saved book. The second loads a
 * save holding only format 7 and checks that it refuses its book yet writes back what it was
 * given.
 */
package com.quavelia.mcphone.feature.chat.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quavelia.mcphone.MCphone;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.client.profile.ProfileClientCache;
import com.quavelia.mcphone.feature.chat.profile.net.ProfileRequestPacket;
import com.quavelia.mcphone.feature.chat.profile.net.ProfileWire;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProfileTest {
    private static ProfileWire.Reply ask(Main host, UUID target, boolean update, String text) {
        // The id returned here is what the reply is filed under, so it must come from `begin` and
        // not be made up; Bob's packet below uses a random id because nothing collects his reply.
        UUID request = ProfileClientCache.begin(target, System.currentTimeMillis());
        MCphoneNetwork.sendToServer(new ProfileRequestPacket(new ProfileWire.Query(request, target, update, text)));
        // Lets the server handle the packet and its reply reach the client before `consume` looks,
        // so the reply is there without waiting.
        host.runUntilIdle();
        ProfileWire.Reply reply = ProfileClientCache.consume(request);
        // A reply can be taken once; a second `consume` of the same id gives null.
        assertNull(ProfileClientCache.consume(request));
        return reply;
    }

    @Test
    void playersEditTheirOwnIntroductionReadOthersAndGetThemBackAfterALoad(@TempDir Path dir) throws Exception {
        Main host = new Main(dir);
        host.command("give mcphone:phone", new PrintStream(OutputStream.nullOutputStream()));
        UUID dev = host.player("Dev").getUUID();
        ServerPlayer bob = host.connectWithoutClient("Bob");
        bob.getInventory().items.set(0, new ItemStack(MCphone.PHONE.get()));
        host.sendAsPlayer(bob, new ProfileRequestPacket(new ProfileWire.Query(UUID.randomUUID(), bob.getUUID(), true, "I fish")));

        ProfileWire.Reply own = ask(host, dev, true, "Hello");
        assertEquals(List.of(ProfileWire.Status.OK, "Dev", "Hello"), List.of(own.status(), own.name(), own.introduction()));
        // Waits 210 ms between the same player's requests.
        Thread.sleep(210);
        ProfileWire.Reply bobs = ask(host, bob.getUUID(), false, "");
        assertEquals(List.of(ProfileWire.Status.OK, "Bob", "I fish"), List.of(bobs.status(), bobs.name(), bobs.introduction()));
        Thread.sleep(210);
        assertEquals(ProfileWire.Status.FORBIDDEN, ask(host, bob.getUUID(), true, "mine now").status());
        host.stop();

        // A new host on the same directory loads the world saved by `stop`, so the map shows what
        // was persisted.
        host = new Main(dir);
        assertEquals(Map.of(dev, "Hello", bob.getUUID(), "I fish"), ProfileData.get(host.server()).book().snapshot());
        host.stop();
    }

    @Test
    void anUnreadableSaveLocksAndIsWrittenBackUnchanged() {
        CompoundTag broken = new CompoundTag();
        broken.putInt("format", 7);
        ProfileData data = ProfileData.load(broken);
        // `book` throws IllegalStateException for data loaded from this tag.
        assertThrows(IllegalStateException.class, data::book);
        // Writing returns a tag equal to the one loaded, so the save is kept as it was.
        assertEquals(broken, data.write(new CompoundTag()));
    }
}
