// Stand-in for Minecraft's data components: the ones the mod reads or sets, and those that give
// vanilla swords their damage, speed and durability.
package net.minecraft.core.component;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    private DataComponents() {}

    /** The synced components by name, in a fixed order. */
    public static final List<DataComponentType<?>> SYNCED = new ArrayList<>();

    public static final DataComponentType<CustomData> CUSTOM_DATA = synced("custom_data", StreamCodec.of(
            (RegistryFriendlyByteBuf buf, CustomData data) -> data.copyTag().write(buf),
            buf -> CustomData.of(CompoundTag.read(buf))));
    /**
     * Only the floats are sent, and flags, strings and colours read back empty; the game's codec
     * sends all four lists.
     */
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = synced("custom_model_data", StreamCodec.of(
            (RegistryFriendlyByteBuf buf, CustomModelData data) -> {
                buf.writeVarInt(data.floats().size());
                data.floats().forEach(buf::writeFloat);
            },
            buf -> {
                List<Float> floats = new ArrayList<>();
                for (int n = buf.readVarInt(); n > 0; n--) floats.add(buf.readFloat());
                return new CustomModelData(floats, List.of(), List.of(), List.of());
            }));
    public static final DataComponentType<Boolean> ENCHANTMENT_GLINT_OVERRIDE = synced("enchantment_glint_override",
            StreamCodec.of((RegistryFriendlyByteBuf buf, Boolean b) -> buf.writeBoolean(b), buf -> buf.readBoolean()));
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = synced("enchantments", StreamCodec.of(
            (RegistryFriendlyByteBuf buf, ItemEnchantments e) -> {
                buf.writeVarInt(e.levels().size());
                e.levels().forEach((id, level) -> { buf.writeUtf(id.toString()); buf.writeVarInt(level); });
            },
            buf -> {
                Map<Identifier, Integer> levels = new HashMap<>();
                for (int n = buf.readVarInt(); n > 0; n--) levels.put(Identifier.parse(buf.readUtf()), buf.readVarInt());
                return new ItemEnchantments(levels);
            }));
    public static final DataComponentType<Integer> DAMAGE = synced("damage",
            StreamCodec.of((RegistryFriendlyByteBuf buf, Integer i) -> buf.writeVarInt(i), buf -> buf.readVarInt()));
    /**
     * These two have no codec, so they are left out of SYNCED and never sent; the game syncs both
     * components.
     */
    public static final DataComponentType<Integer> MAX_DAMAGE = new DataComponentType<>("max_damage", null);
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            new DataComponentType<>("attribute_modifiers", null);

    private static <T> DataComponentType<T> synced(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        DataComponentType<T> type = new DataComponentType<>(name, codec);
        SYNCED.add(type);
        return type;
    }
}
