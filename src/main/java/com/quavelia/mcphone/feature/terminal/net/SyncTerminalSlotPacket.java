/*
 * Carries one ItemStack from server to client, written and read with the FriendlyByteBuf calls
 * below.
 */
package com.quavelia.mcphone.feature.terminal.net;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

/**
 * 仅载数据：服务端 → 客户端，同步手机槽位状态。
 */
public record SyncTerminalSlotPacket(ItemStack terminal) {

    public static void encode(SyncTerminalSlotPacket msg, FriendlyByteBuf buf) {
        buf.m_130055_(msg.terminal());
    }

    public static SyncTerminalSlotPacket decode(FriendlyByteBuf buf) {
        // Reads back the single stack that encode wrote, so the two methods must stay in step.
        return new SyncTerminalSlotPacket(buf.m_130267_());
    }
}
