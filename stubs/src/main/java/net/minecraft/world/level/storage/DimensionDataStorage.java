// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: the saved data of a world.
// Each saved data is a file WORLD/data/NAME.dat in a small binary format of this stand-in's own: every tag is
// its type id and its payload (a compound: its size, then each key and tag; a list: its size, then each tag).
package net.minecraft.world.level.storage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final Logger LOGGER = LoggerFactory.getLogger(DimensionDataStorage.class);
    private static final int BYTE = 1, INT = 3, LONG = 4, STRING = 8, LIST = 9, COMPOUND = 10;
    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path worldFolder) {
        dataFolder = worldFolder.resolve("data");
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, k -> {
            CompoundTag tag = read(dataFolder.resolve(name + ".dat"));
            return tag == null ? factory.constructor().get() : factory.deserializer().apply(tag);
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) {
                Path file = dataFolder.resolve(name + ".dat");
                try {
                    Files.createDirectories(dataFolder);
                    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
                        // The data's compound is written as the root itself, whereas Minecraft
                        // compresses the file and nests the compound under a data key beside the
                        // data version.
                        write(data.save(new CompoundTag()), out);
                    }
                } catch (IOException e) {
                    // A failed write throws here and ends the loop, leaving this data and any
                    // after it dirty and unsaved; Minecraft logs the error and goes on with the
                    // rest.
                    throw new UncheckedIOException("Could not save " + file, e);
                }
                data.setDirty(false);
            }
        });
    }

    /** The file's compound, or null (new data) when it is missing or can't be read. */
    private static CompoundTag read(Path file) {
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (readTag(in) instanceof CompoundTag tag) return tag;
            throw new IOException("the root is not a compound");
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Could not load saved data {}, starting it new", file, e);
            return null;
        }
    }

    /**
     * Only byte, int, long, string, list and compound tags are handled, so a short, float, double
     * or array tag fails the save with an IOException, though Minecraft's format stores them.
     */
    private static void write(Tag tag, DataOutputStream out) throws IOException {
        if (tag instanceof CompoundTag c) {
            out.writeByte(COMPOUND);
            out.writeInt(c.getAllKeys().size());
            for (String key : c.getAllKeys()) {
                writeString(key, out);
                write(c.get(key), out);
            }
        } else if (tag instanceof ListTag l) {
            out.writeByte(LIST);
            out.writeInt(l.size());
            for (Tag t : l) write(t, out);
        } else if (tag instanceof StringTag s) {
            out.writeByte(STRING);
            writeString(s.getAsString(), out);
        } else if (tag instanceof ByteTag b) {
            out.writeByte(BYTE);
            out.writeByte(b.getAsInt());
        } else if (tag instanceof IntTag i) {
            out.writeByte(INT);
            out.writeInt(i.getAsInt());
        } else if (tag instanceof LongTag l) {
            out.writeByte(LONG);
            out.writeLong(l.getAsNumber().longValue());
        } else {
            throw new IOException("Unknown tag " + tag);
        }
    }

    private static Tag readTag(DataInputStream in) throws IOException {
        int type = in.readUnsignedByte();
        switch (type) {
            case COMPOUND -> {
                CompoundTag c = new CompoundTag();
                for (int n = in.readInt(); n > 0; n--) c.put(readString(in), readTag(in));
                return c;
            }
            case LIST -> {
                ListTag l = new ListTag();
                for (int n = in.readInt(); n > 0; n--) l.add(readTag(in));
                return l;
            }
            case STRING -> { return StringTag.valueOf(readString(in)); }
            case BYTE -> { return ByteTag.valueOf(in.readByte()); }
            case INT -> { return IntTag.valueOf(in.readInt()); }
            case LONG -> { return LongTag.valueOf(in.readLong()); }
            default -> throw new IOException("Unknown tag type " + type);
        }
    }

    private static void writeString(String s, DataOutputStream out) throws IOException {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
