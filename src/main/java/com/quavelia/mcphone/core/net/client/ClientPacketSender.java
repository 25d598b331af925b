/*
 * Sends client-side custom payloads to the server through NeoForge's client packet distributor,
 * using a static method so no instance is needed.
 */
package com.quavelia.mcphone.core.net.client;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** Client-side facade for packet submission. */
public final class ClientPacketSender {
    /**
     * Private constructor prevents instantiation.
     */
    private ClientPacketSender() {}

    public static void send(CustomPacketPayload packet) {
        ClientPacketDistributor.sendToServer(packet);
    }
}
