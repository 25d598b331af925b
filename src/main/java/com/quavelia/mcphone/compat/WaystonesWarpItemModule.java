/*
 * Registers a listener for the Waystones mod that, during common setup, queues
 * WaystonesCompat.registerWarpItemHook as deferred setup work and logs any Throwable it throws, so
 * that loading continues.
 */
package com.quavelia.mcphone.compat;

import com.quavelia.mcphone.MCphone;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;

/**
 * 「传送石」App 的来源物品钩子：在通用 setup 阶段挂载，
 * 挂载失败（包括 {@link LinkageError} 等任何 Throwable）只记录错误，不中断加载。
 */
public final class WaystonesWarpItemModule implements CompatModule {

    @Override
    public String targetModId() {
        return "waystones";
    }

    @Override
    public void apply(IEventBus modEventBus) {
        modEventBus.addListener(this::onCommonSetup);
    }

    private void onCommonSetup(FMLCommonSetupEvent event) {
        // Work passed to enqueueWork runs later on the main thread rather than during the parallel
        // setup dispatch.
        event.enqueueWork(() -> {
            try {
                WaystonesCompat.registerWarpItemHook();
            } catch (Throwable t) {
                MCphone.LOGGER.error("挂传送石来源物品钩子失败，「传送石」App 将无法传送（Waystones 版本可能不兼容）", t);
            }
        });
    }
}
