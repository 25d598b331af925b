/*
 * Boots the mod in the example host over an empty temp game folder, then checks the phone item it
 * registers and the version it reports.
 */
package com.quavelia.mcphone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.quavelia.mcphone.core.PhoneItem;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MCphoneTest {
    @Test
    void theModLoadsInTheHostAndRegistersThePhone(@TempDir Path dir) {
        Main host = new Main(dir);
        assertInstanceOf(MCphone.class, host.mod());
        var phone = host.items().get(ResourceLocation.fromNamespaceAndPath("mcphone", "phone"));
        assertInstanceOf(PhoneItem.class, phone);
        // The registry entry and the mod's own handle must be one object, not two equal items.
        assertSame(phone, MCphone.PHONE.get());
        assertEquals(1, phone.getMaxStackSize());
        assertEquals("1.0.0", MCphone.getVersion());
        // The player the host creates is the one the client singleton sees as its own.
        assertEquals(host.player("Dev").getUUID(), Minecraft.getInstance().player.getUUID());
        host.stop();
    }
}
