package com.belrafen.flight;

import com.mojang.logging.LogUtils;
import com.belrafen.flight.flight.BelraFenManager;
import com.belrafen.flight.network.ModNetworking;
import com.belrafen.flight.registry.ModItems;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;

/**
 * Main mod entrypoint.
 *
 * Registers items, server-side network handlers and the events
 * handled by {@link BelraFenManager}.
 */
public final class BelraFenMod implements ModInitializer {

  public static final String MOD_ID = "belrafen";
  /**
   * LogUtils names this logger after the calling class.
   */
  public static final Logger LOGGER = LogUtils.getLogger();

  /**
   * Fabric calls this once during loading; items must be registered here, before the game freezes
   * its registries.
   */
  @Override
  public void onInitialize() {
    ModItems.init();
    ModNetworking.registerServerHandlers();
    BelraFenManager.registerEvents();
  }
}
