// Stand-in for Minecraft's CompoundTag: a real ordered map of named values (booleans as bytes,
// strings and nested compounds) with a binary form for the network.
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        return values.get(key) instanceof Byte b ? b != 0 : fallback;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public String getStringOr(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    public void put(String key, Tag tag) {
        values.put(key, tag);
    }

    /** The compound stored under key, or a new empty one that is not stored. */
    public CompoundTag getCompoundOrEmpty(String key) {
        return values.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((k, v) -> copy.values.put(k, v instanceof CompoundTag c ? c.copy() : v));
        return copy;
    }

    /**
     * Writes an int entry count, then for each entry the name, a type byte and the value, with
     * int-length UTF-8 strings; the game's NBT puts the type before the name, uses two-byte-length
     * modified UTF-8 and ends with a zero end tag instead of a count.
     */
    public void write(ByteBuf buf) {
        buf.writeInt(values.size());
        values.forEach((k, v) -> {
            writeString(buf, k);
            if (v instanceof Byte b) { buf.writeByte(1); buf.writeByte(b); }
            else if (v instanceof String s) { buf.writeByte(8); writeString(buf, s); }
            else { buf.writeByte(10); ((CompoundTag) v).write(buf); }
        });
    }

    public static CompoundTag read(ByteBuf buf) {
        CompoundTag tag = new CompoundTag();
        for (int n = buf.readInt(); n > 0; n--) {
            String key = readString(buf);
            byte type = buf.readByte();
            tag.values.put(key, switch (type) {
                case 1 -> buf.readByte();
                case 8 -> readString(buf);
                case 10 -> read(buf);
                default -> throw new IllegalArgumentException("Unknown tag type " + type);
            });
        }
        return tag;
    }

    private static void writeString(ByteBuf buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    private static String readString(ByteBuf buf) {
        byte[] bytes = new byte[buf.readInt()];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
