// Stand-in for Minecraft's net.minecraft.client.main.Main: the example host. It starts a game folder, an integrated
// server with one world, loads the mod as NeoForge would, connects the client as a player and runs stdin commands.
// Single-threaded and deterministic: every payload is encoded with its STREAM_CODEC, decoded and queued; the server
// runs its queue on a server tick, the client on a client tick.
package net.minecraft.client.main;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Main {
    /** The mod class NeoForge would find by its @Mod annotation. */
    private static final String MOD_CLASS = "com.quavelia.mcphone.MCphone";
    private final IntegratedServer server;
    private final Minecraft minecraft;
    private final Object mod;
    private final Map<ResourceLocation, Item> items = new LinkedHashMap<>();
    private final RegisterPayloadHandlersEvent payloads;
    private ServerPlayer clientPlayer;
    private int shownMessages;
    private int openedUris;

    /**
     * NeoForge would build the mod, fire its events and connect the player. Here one constructor
     * does all of it, in order, on the calling thread.
     */
    public Main(Path gameDir) {
        try {
            Files.createDirectories(gameDir.resolve("saves/world"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Util.BACKGROUND.clear();
        openedUris = Util.getPlatform().opened.size();
        minecraft = new Minecraft(gameDir.toFile());
        server = new IntegratedServer(gameDir.resolve("saves/world"));
        NeoForge.EVENT_BUS = BusBuilder.builder().build();
        IEventBus modBus = BusBuilder.builder().build();
        try {
            // Only a constructor that takes just an IEventBus is looked up here. NeoForge also
            // accepts mod constructors that take a ModContainer or a Dist, alone or together with
            // the bus.
            Class<?> modClass = Class.forName(MOD_CLASS);
            if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalStateException(MOD_CLASS + " has no @Mod");
            mod = modClass.getConstructor(IEventBus.class).newInstance(modBus);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mod " + MOD_CLASS, e);
        }
        // One RegisterEvent is posted for every registry at once, and only the Item entries are
        // kept. NeoForge fires a separate RegisterEvent for each registry.
        modBus.post(new RegisterEvent()).registered.forEach((id, o) -> {
            if (o instanceof Item item) items.put(id, item);
        });
        payloads = modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        login("Dev");
    }

    public Object mod() { return mod; }

    public Map<ResourceLocation, Item> items() { return items; }

    public MinecraftServer server() { return server; }

    public Minecraft minecraft() { return minecraft; }

    public ServerPlayer player(String name) { return server.getPlayerList().getPlayerByName(name); }

    public ServerPlayer connectWithoutClient(String name) {
        ServerPlayer player = player(name);
        if (player != null) return player;
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer joined = new ServerPlayer(server.overworld(), id, name);
        joined.connection = payload -> toClient(joined, payload);
        server.getPlayerList().getPlayers().add(joined);
        return joined;
    }

    /** The client becomes this player; the one before stays connected without a client. */
    public void login(String name) {
        logoutClient();
        clientPlayer = connectWithoutClient(name);
        LocalPlayer local = new LocalPlayer(clientPlayer.getUUID(), clientPlayer.getName().getString());
        for (int i = 0; i < local.getInventory().items.size(); i++)
            local.getInventory().items.set(i, clientPlayer.getInventory().items.get(i).copy());
        local.getInventory().selected = clientPlayer.getInventory().selected;
        minecraft.player = local;
        shownMessages = 0;
        ServerPlayer sender = clientPlayer;
        ClientPacketDistributor.connection = payload -> sendAsPlayerQueued(sender, payload);
        minecraft.setConnection(new ClientPacketListener(), server, null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        runUntilIdle();
    }

    private void logoutClient() {
        if (minecraft.player == null) return;
        minecraft.setScreen(null);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        ClientPacketDistributor.connection = null;
        minecraft.setConnection(null, null, null);
        minecraft.player = null;
        clientPlayer = null;
    }

    /** The server receives the payload as from this player (through the codec), then everything runs until idle. */
    public void sendAsPlayer(ServerPlayer player, CustomPacketPayload payload) {
        sendAsPlayerQueued(player, payload);
        runUntilIdle();
    }

    private void sendAsPlayerQueued(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Entry<?> entry = entry(payloads.toServer, payload);
        RegistryFriendlyByteBuf bytes = encode(entry, payload);
        server.execute(() -> {
            if (!player.hasDisconnected()) handle(entry, bytes, () -> player);
        });
    }

    private void toClient(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Entry<?> entry = entry(payloads.toClient, payload);
        RegistryFriendlyByteBuf bytes = encode(entry, payload);
        if (player != clientPlayer) return;
        LocalPlayer local = minecraft.player;
        minecraft.execute(() -> {
            if (minecraft.player == local) handle(entry, bytes, () -> local);
        });
    }

    private static PayloadRegistrar.Entry<?> entry(Map<ResourceLocation, PayloadRegistrar.Entry<?>> registered,
                                                  CustomPacketPayload payload) {
        PayloadRegistrar.Entry<?> entry = registered.get(payload.type().id());
        if (entry == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        return entry;
    }

    @SuppressWarnings("unchecked")
    private static RegistryFriendlyByteBuf encode(PayloadRegistrar.Entry<?> entry, CustomPacketPayload payload) {
        RegistryFriendlyByteBuf bytes = new RegistryFriendlyByteBuf(Unpooled.buffer());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) entry.codec()).encode(bytes, payload);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private static void handle(PayloadRegistrar.Entry<?> entry, RegistryFriendlyByteBuf bytes,
                               net.neoforged.neoforge.network.handling.IPayloadContext context) {
        PayloadRegistrar.Entry<CustomPacketPayload> e = (PayloadRegistrar.Entry<CustomPacketPayload>) entry;
        CustomPacketPayload payload;
        try {
            payload = e.codec().decode(bytes);
            if (bytes.isReadable()) throw new DecoderException(bytes.readableBytes() + " bytes left after decoding");
        } catch (RuntimeException error) {
            System.err.println("[host] dropped a payload that failed to decode: " + error);
            return;
        }
        e.handler().handle(payload, context);
    }

    /** Ticks background work, server and client until nothing is pending. */
    public void runUntilIdle() {
        for (int i = 0; i < 10_000 && (!Util.BACKGROUND.isEmpty() || !server.tasks.isEmpty() || minecraft.hasPendingTasks()); i++)
            tick();
    }

    private void tick() {
        for (int n = Util.BACKGROUND.size(); n > 0; n--) Util.BACKGROUND.poll().run();
        for (int n = server.tasks.size(); n > 0; n--) server.tasks.poll().run();
        minecraft.tick();
    }

    public void save() {
        server.overworld().getDataStorage().save();
    }

    /** Saves the world and disconnects everyone; a new Main on the same folder loads the world back. */
    public void stop() {
        runUntilIdle();
        save();
        logoutClient();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) p.connection = null;
        server.getPlayerList().getPlayers().clear();
    }

    public void command(String line, PrintStream out) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "login" -> login(w[1]);
                case "give" -> give(ResourceLocation.parse(w[1]), out);
                case "use" -> use(out);
                case "click" -> minecraft.click(num(w[1]), num(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                case "press" -> minecraft.press(num(w[1]), num(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                case "drag" -> minecraft.drag(num(w[1]), num(w[2]));
                case "release" -> minecraft.release(num(w[1]), num(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0);
                case "scroll" -> minecraft.scroll(num(w[1]), num(w[2]), num(w[3]));
                case "key" -> minecraft.key(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0);
                case "type" -> minecraft.type(line.stripLeading().substring(4).replaceFirst("^ ", ""));
                case "frame" -> minecraft.frame(out);
                case "tick" -> {
                    for (int n = w.length > 1 ? Integer.parseInt(w[1]) : 1; n > 0; n--) tick();
                }
                case "save" -> {
                    save();
                    out.println("saved");
                }
                default -> out.println("unknown command: " + w[0]);
            }
            runUntilIdle();
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        report(out);
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private void give(ResourceLocation id, PrintStream out) {
        Item item = items.get(id);
        if (item == null) {
            out.println("unknown item: " + id);
            return;
        }
        for (Player p : new Player[] {clientPlayer, minecraft.player})
            p.getInventory().items.set(p.getInventory().selected, new ItemStack(item));
        out.println("gave " + id + " to " + clientPlayer.getName().getString());
    }

    private void use(PrintStream out) {
        ItemStack held = minecraft.player.getItemInHand(InteractionHand.MAIN_HAND);
        if (held.isEmpty()) {
            out.println("nothing in hand");
            return;
        }
        var client = held.getItem().use(minecraft.player.level(), minecraft.player, InteractionHand.MAIN_HAND);
        ItemStack serverHeld = clientPlayer.getItemInHand(InteractionHand.MAIN_HAND);
        var result = serverHeld.isEmpty() ? null
                : serverHeld.getItem().use(clientPlayer.level(), clientPlayer, InteractionHand.MAIN_HAND);
        out.println("used: client " + client.getResult() + ", server " + (result == null ? "none" : result.getResult()));
    }

    /** Prints what the client was shown and the links opened since the last command. */
    private void report(PrintStream out) {
        if (minecraft.player != null)
            for (; shownMessages < minecraft.player.shownMessages.size(); shownMessages++)
                out.println("message " + minecraft.player.shownMessages.get(shownMessages));
        for (; openedUris < Util.getPlatform().opened.size(); openedUris++)
            out.println("opened " + Util.getPlatform().opened.get(openedUris));
    }

    public static void main(String[] args) throws IOException {
        // Only "--gameDir <dir>" as the first two arguments is read, and input is taken line by
        // line from stdin as commands. The real client entry point parses the full launcher option
        // set and opens a game window.
        Path dir = Path.of(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run");
        Main host = new Main(dir);
        System.out.println("MCphone " + host.mod.getClass().getSimpleName() + " loaded; world " + dir.resolve("saves/world")
                + "; player " + host.clientPlayer.getName().getString() + "; items " + host.items.keySet());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); )
            host.command(line, System.out);
        host.stop();
        System.out.println("bye");
    }
}
