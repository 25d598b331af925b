// Stand-in for Minecraft's net.minecraft.client.multiplayer.ServerData: a remote server entry.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;
}
