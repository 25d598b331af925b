// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: the client's live
// connection to a server. The host hands one to Minecraft while the client is connected.
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
