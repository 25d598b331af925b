/*
 * Boots the mod: the constructor registers the phone item on the mod bus and hooks four listeners,
 * two on the mod bus and two on the game bus. Payload registration wires the group, chat image,
 * chat and profile packets under a version string read from the mod's own metadata. Client setup
 * fills the phone's app registry, logging in runs the changelog prompt, and logging out empties
 * the client-side caches. getVersion reads the metadata once and keeps the result in a static
 * field.
 */
package com.quavelia.mcphone;

import com.quavelia.mcphone.core.PhoneItem;
import com.quavelia.mcphone.core.net.MCphoneNetwork;
import com.quavelia.mcphone.feature.chat.ChatImageStore;
import com.quavelia.mcphone.feature.chat.group.net.GroupClientCache;
import com.quavelia.mcphone.feature.chat.group.net.GroupNetworking;
import com.quavelia.mcphone.feature.chat.net.ChatImageDataPacket;
import com.quavelia.mcphone.core.script.client.ScriptedApp;
import com.quavelia.mcphone.core.client.PhoneScreenRegistry;
import com.quavelia.mcphone.feature.chat.client.ChatGroupEvents;
import com.quavelia.mcphone.feature.chat.client.ChatPhoneApp;
import com.quavelia.mcphone.feature.chat.client.GroupTransport;
import com.quavelia.mcphone.feature.chat.client.profile.ProfileClientCache;
import com.quavelia.mcphone.feature.chat.net.ChatClientCache;
import com.quavelia.mcphone.feature.chat.net.ChatNetworking;
import com.quavelia.mcphone.feature.chat.profile.net.ProfileNetworking;
import com.quavelia.mcphone.feature.settings.client.SettingsApp;
import com.quavelia.mcphone.feature.settings.client.changelog.ChangelogPrompt;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 模组入口：注册手机物品、网络包、客户端初始化和游戏事件。 */
@Mod(MCphone.MODID)
public final class MCphone {
    public static final String MODID = "mcphone";
    public static final Logger LOGGER = LoggerFactory.getLogger("MCphone");
    /**
     * Holds the mod's item registrations; they only reach the game once the constructor passes
     * this register to the mod bus.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MODID);
    /**
     * Registered under the id phone; a stack holds at most one.
     */
    public static final DeferredItem<PhoneItem> PHONE =
            ITEMS.register("phone", () -> new PhoneItem(new Item.Properties().stacksTo(1)));
    /**
     * Filled by the first getVersion call and reused after that.
     */
    private static String version;

    public MCphone(IEventBus modBus) {
        ITEMS.register(modBus);
        modBus.addListener(RegisterPayloadHandlersEvent.class, MCphone::registerPayloads);
        modBus.addListener(FMLClientSetupEvent.class, MCphone::clientSetup);
        // Login and logout are client connection events, so they go on the game bus rather than
        // the mod bus.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, MCphone::clientLogin);
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, MCphone::clientLogout);
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The registrar is versioned with the mod version from getVersion, so both sides compare
        // the same string from their metadata.
        PayloadRegistrar registrar = event.registrar(getVersion());
        GroupNetworking.register(registrar);
        // Image bytes that reach the client are kept in ChatImageStore under the packet's id.
        MCphoneNetwork.registerToClient(registrar, ChatImageDataPacket.TYPE, ChatImageDataPacket.STREAM_CODEC,
                packet -> ChatImageStore.put(packet.id(), packet.png()));
        ChatNetworking.register(registrar);
        ProfileNetworking.register(registrar);
    }

    private static void clientSetup(FMLClientSetupEvent event) {
        PhoneScreenRegistry.register("chat", new ChatPhoneApp());
        ChatGroupEvents.install();
        ScriptedApp.registerAll();
        PhoneScreenRegistry.register("settings", new SettingsApp());
    }

    private static void clientLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        ChangelogPrompt.onJoin();
    }

    private static void clientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Each client cache is emptied on leaving a server, so data from one connection does not
        // show up in the next.
        GroupClientCache.clear();
        GroupTransport.clear();
        ChatImageStore.clear();
        ChatClientCache.clear();
        ProfileClientCache.clear();
    }

    /** The version the build gives the mod, read from its metadata (META-INF/neoforge.mods.toml). */
    public static String getVersion() {
        // Only the first call reads the metadata; later calls return the cached string.
        if (version == null) {
            // A missing resource gives a null stream, and the read then throws
            // NullPointerException, which the catch below turns into version 0.
            try (InputStream in = MCphone.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
                // Multiline mode lets ^ match at each line start, so the first line of the form
                // version = "..." supplies the quoted value.
                Matcher m = Pattern.compile("(?m)^version\\s*=\\s*\"([^\"]+)\"")
                        .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // Metadata with no such line also gives "0".
                version = m.find() ? m.group(1) : "0";
            } catch (IOException | NullPointerException e) {
                LOGGER.warn("[MCphone] No mod metadata, version unknown", e);
                version = "0";
            }
        }
        return version;
    }
}
