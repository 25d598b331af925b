// Stand-in for NeoForge's net.neoforged.neoforge.client.network.ClientPacketDistributor: client to server sending.
package net.neoforged.neoforge.client.network;

import java.util.function.Consumer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    /** The client's connection to the server, set by the host; null while not connected. */
    public static Consumer<CustomPacketPayload> connection;

    private ClientPacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        if (connection == null) throw new IllegalStateException("Not connected to a server");
        connection.accept(payload);
    }
}
