// Stand-in for Minecraft's ItemStack: an item, a count and a patch of data components over the
// item's defaults.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Item id, count, then the synced components that differ from the item's defaults. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) { buf.writeVarInt(0); return; }
                buf.writeVarInt(stack.count);
                // The item goes out as its id string here, while vanilla sends the item's numeric
                // registry id.
                buf.writeUtf(BuiltInRegistries.ITEM.getKey(stack.item).toString());
                for (DataComponentType type : DataComponents.SYNCED) {
                    boolean present = stack.patch.containsKey(type);
                    buf.writeBoolean(present);
                    // Only components present in the patch are sent; vanilla's patch encoding also
                    // carries removed defaults.
                    if (present) type.streamCodec().encode(buf, stack.patch.get(type));
                }
            },
            buf -> {
                int count = buf.readVarInt();
                if (count <= 0) return EMPTY;
                ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(buf.readUtf())), count);
                for (DataComponentType type : DataComponents.SYNCED) {
                    if (buf.readBoolean()) stack.patch.put(type, type.streamCodec().decode(buf));
                }
                return stack;
            });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new HashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == null || count <= 0;
    }

    public Item getItem() {
        return item;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public boolean is(Item other) {
        return !isEmpty() && item == other;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && tag.contains(item);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        if (isEmpty()) return null;
        return patch.containsKey(type) ? (T) patch.get(type) : item.getDefault(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        if (this == EMPTY) return;
        patch.put(type, value);
    }

    public void remove(DataComponentType<?> type) {
        // Dropping the entry lets the item's default show through again, whereas vanilla's remove
        // marks the component as removed, so get returns null even when the item has a default.
        patch.remove(type);
    }

    public Component getHoverName() {
        return Component.translatable(isEmpty() ? "block.minecraft.air" : item.getDescriptionId());
    }

    public int getMaxDamage() {
        Integer max = get(DataComponents.MAX_DAMAGE);
        return max == null ? 0 : max;
    }

    public boolean isDamageableItem() {
        return getMaxDamage() > 0;
    }

    public int getDamageValue() {
        Integer damage = get(DataComponents.DAMAGE);
        return damage == null ? 0 : damage;
    }

    public void setDamageValue(int damage) {
        set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage())));
    }

    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers mods = get(DataComponents.ATTRIBUTE_MODIFIERS);
        return mods == null ? ItemAttributeModifiers.EMPTY : mods;
    }

    /** True when the stack shows the enchantment glint. */
    public boolean hasFoil() {
        Boolean override = get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE);
        if (override != null) return override;
        ItemEnchantments enchantments = get(DataComponents.ENCHANTMENTS);
        return enchantments != null && !enchantments.isEmpty();
    }

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    @Override
    public String toString() {
        return isEmpty() ? "EMPTY" : count + " " + BuiltInRegistries.ITEM.getKey(item);
    }
}
