package com.belrafen.flight;

import com.mojang.logging.LogUtils;
import com.belrafen.flight.adv.BelraFenAdvancements;
import com.belrafen.flight.registry.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Main mod entrypoint.
 *
 * Registers the items and the advancement trigger on the mod bus; the network handlers and the
 * game events are registered by NeoForge from the @EventBusSubscriber classes.
 */
@Mod(BelraFenMod.MOD_ID)
public final class BelraFenMod {

  public static final String MOD_ID = "belrafen";
  /**
   * LogUtils names this logger after the calling class.
   */
  public static final Logger LOGGER = LogUtils.getLogger();

  /**
   * NeoForge builds this once during loading with the mod bus; the deferred registers must be
   * registered here, before the game freezes its registries.
   */
  public BelraFenMod(IEventBus modBus) {
    ModItems.ITEMS.register(modBus);
    BelraFenAdvancements.TRIGGERS.register(modBus);
  }
}
