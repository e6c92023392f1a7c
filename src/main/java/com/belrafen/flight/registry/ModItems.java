/*
 * Registers items under the belrafen namespace through one DeferredRegister: six sigils, ten FX
 * items in a list and one mount per BelraFenTier in an EnumMap. Every item comes from the item()
 * factory, which attaches the registry key to its properties. The holders stay unresolved until
 * the register itself is registered.
 */
package com.belrafen.flight.registry;

import com.belrafen.flight.item.BelraFenTier;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** 物品注册表：印记、装饰 FX 物品 + 各境界坐骑物品。 */
public final class ModItems {

	private ModItems() {}

	/**
	 * Receives the full namespaced id from ITEMS.register and turns it into an ITEM ResourceKey,
	 * so each item's properties carry the same key it is registered under.
	 */
	private static Item item(Identifier id) {
		return new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)));
	}

	/**
	 * Must be declared before every register call below, because static fields and blocks run in
	 * text order and ITEMS would still be null otherwise.
	 */
	public static final DeferredRegister<Item> ITEMS =
			DeferredRegister.create(Registries.ITEM, "belrafen");

	/** tier → registered mount item. */
	public static final Map<BelraFenTier, DeferredHolder<Item, Item>> MOUNTS = new EnumMap<>(BelraFenTier.class);

	public static final DeferredHolder<Item, Item> LIGHTNING_SIGIL = ITEMS.register("lightning_sigil", ModItems::item);

	public static final DeferredHolder<Item, Item> FIRE_SIGIL = ITEMS.register("fire_sigil", ModItems::item);

	public static final DeferredHolder<Item, Item> HUIYING_SIGIL = ITEMS.register("huiying_sigil", ModItems::item);

	public static final DeferredHolder<Item, Item> YOUYU_SIGIL = ITEMS.register("youyu_sigil", ModItems::item);

	public static final DeferredHolder<Item, Item> CANGYONG_SIGIL = ITEMS.register("cangyong_sigil", ModItems::item);

	/** 悦空印记。 */
	public static final DeferredHolder<Item, Item> YUEKONG_SIGIL = ITEMS.register("yuekong_sigil", ModItems::item);

	// 装饰类 FX 物品（光环、尾迹）
	public static final List<DeferredHolder<Item, Item>> FX = new ArrayList<>();
	static {
		// FX follows this array order: halo is index 0 and the nine beams take indices 1 through
		// 9.
		for (String n : new String[] {
				// 光环
				"halo",
				// 尾迹
				"beam_gold", "beam_white", "beam_red", "beam_blue", "beam_fire", "beam_magenta", "beam_sculk", "beam_aqua", "beam_void"
		}) {
			FX.add(ITEMS.register(n, ModItems::item));
		}
	}

	static {
		for (BelraFenTier tier : BelraFenTier.values()) {
			// For each tier, the name is flying_sword_mount_ plus tier.id(), so tier ids must
			// differ to give distinct registry names; EnumMap keeps enum declaration order.
			MOUNTS.put(tier, ITEMS.register("flying_sword_mount_" + tier.id(), ModItems::item));
		}
	}
}
