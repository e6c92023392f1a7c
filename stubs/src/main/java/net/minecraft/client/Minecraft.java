// Stand-in for Minecraft's client: its player and level, the open screen, options, renderer, HUD
// and chat, and the integrated server. tick() is one client tick; keyPress() routes a key to the
// open screen, or else clicks the mappings bound to it.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    public static final int GUI_WIDTH = 320;
    public static final int GUI_HEIGHT = 240;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer(this);
    public final Gui gui = new Gui();
    public final Font font = new Font();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private MinecraftServer singleplayerServer;
    public float partialTick;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Minecraft, the old screen gets no removed() call here, and the new screen is always
     * sized 320 by 240 rather than from the window.
     */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    public DeltaTracker getDeltaTracker() {
        return runsNormally -> partialTick;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(MinecraftServer server) {
        singleplayerServer = server;
    }

    public void keyPress(int key) {
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, 0));
            return;
        }
        for (KeyMapping mapping : options.keyMappings) {
            if (mapping.getKey().getValue() == key) mapping.click();
        }
    }

    public void tick() {
        if (level != null) level.tickEntities();
        if (screen != null) screen.tick();
        // Only the Post event is posted here; NeoForge's client also posts ClientTickEvent.Pre
        // before the tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
