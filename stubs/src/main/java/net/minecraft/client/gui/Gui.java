// Stand-in for Minecraft's in-game HUD: the registered layers, and the chat.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class Gui {
    public final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }

    /**
     * Only the registered layers are drawn here, in insertion order, with none of Minecraft's
     * vanilla HUD.
     */
    public void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        layers.values().forEach(layer -> layer.render(graphics, deltaTracker));
    }
}
