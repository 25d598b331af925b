/*
 * Applies a terminal slot stack sent by the server to the local client player through
 * TerminalSlot.applyFromServer.
 */
package com.quavelia.mcphone.feature.terminal.client;

import com.quavelia.mcphone.feature.terminal.TerminalSlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * 手机槽位同步的客户端处理。
 */
public final class TerminalSlotClient {

    private TerminalSlotClient() {}

    /** 客户端应用服务端下发的手机槽位状态 */
    public static void apply(ItemStack terminal) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The client has no local player before a world is joined, so an update that arrives then
        // is dropped.
        if (player == null) return;
        TerminalSlot.applyFromServer(player, terminal);
    }
}
