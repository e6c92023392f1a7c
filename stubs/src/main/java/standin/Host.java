// Stand-in host: the part of the game that drives the mod. Loads the mod, starts a server with an
// overworld, a nether and an end, logs players in and out (one of them with this process's client),
// runs game ticks, and passes on a player's commands, right clicks, keys and screen clicks.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

public class Host {
    public final Minecraft mc = Minecraft.getInstance();
    public final MinecraftServer server;

    /** Loads the mod (once per process), ends any earlier client session and starts a new server. */
    public Host() {
        Loader.load();
        if (mc.player != null) disconnectClient();
        server = new MinecraftServer();
        mc.setSingleplayerServer(server);
    }

    /** Logs a player in at (0.5, 64, 0.5) in the overworld, on the ground; with the client if asked. */
    public ServerPlayer join(String name, boolean withClient) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), UUID.randomUUID(), name);
        player.teleportTo(0.5, 64, 0.5);
        player.setOnGround(true);
        return login(player, withClient);
    }

    private ServerPlayer login(ServerPlayer player, boolean withClient) {
        ServerLevel level = player.level();
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        if (withClient) {
            mc.level = new ClientLevel(level);
            mc.player = new LocalPlayer(mc.level, player);
            mc.level.addPlayer(mc.player);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs the player out; its client, if it has one, logs out first. */
    public void logout(ServerPlayer player) {
        if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) disconnectClient();
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        player.level().removeEntity(player);
    }

    /** Logs a player in again from what was saved of it: position, persistent data and inventory. */
    public ServerPlayer rejoin(ServerPlayer saved, boolean withClient) {
        ServerPlayer player = new ServerPlayer(server, saved.level(), saved.getUUID(), saved.getScoreboardName());
        player.teleportTo(saved.getX(), saved.getY(), saved.getZ());
        player.setOnGround(saved.onGround());
        player.setPersistentData(saved.getPersistentData().copy());
        Inventory from = saved.getInventory();
        for (int i = 0; i < from.getContainerSize(); i++) player.getInventory().setItem(i, from.getItem(i).copy());
        return login(player, withClient);
    }

    private void disconnectClient() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        mc.setScreen(null);
        mc.gui.getChat().clearMessages(false);
        mc.player = null;
        mc.level = null;
    }

    /** Moves the player to another level. */
    public void changeLevel(ServerPlayer player, ServerLevel level) {
        player.level().removeEntity(player);
        level.addFreshEntity(player);
        if (mc.player != null && mc.player.getServerPlayer() == player) {
            mc.level = new ClientLevel(level);
            mc.level.addPlayer(mc.player);
            mc.player.setLevel(mc.level);
        }
    }

    /** Game ticks: the server's, then the client's. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            mc.tick();
        }
    }

    public <T extends Entity> T spawn(T entity, ServerLevel level, double x, double y, double z) {
        entity.teleportTo(x, y, z);
        level.addFreshEntity(entity);
        return entity;
    }

    /** One of the item into the first free inventory slot; the stack, or EMPTY when full. */
    public ItemStack give(ServerPlayer player, Item item) {
        ItemStack stack = new ItemStack(item);
        return player.getInventory().add(stack) ? stack : ItemStack.EMPTY;
    }

    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(new CommandSourceStack(player), line);
    }

    /** A right click: each hand with an item in turn, until a handler cancels. */
    public void useItem(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).isEmpty()) continue;
            if (NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand)).isCanceled()) return;
        }
    }

    /** A key press on the client, then one client tick. */
    public void press(KeyMapping mapping) {
        mc.keyPress(mapping.getKey().getValue());
        mc.tick();
    }

    /** One frame of the open screen with the mouse at (x, y): what it drew. */
    public GuiGraphicsExtractor renderScreen(int mouseX, int mouseY) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (mc.screen != null) mc.screen.extractRenderState(graphics, mouseX, mouseY, 0.0F);
        return graphics;
    }

    /** Moves the mouse to (x, y), draws a frame there, and left-clicks. */
    public void click(int x, int y) {
        renderScreen(x, y);
        if (mc.screen != null) mc.screen.mouseClicked(new MouseButtonEvent(x, y, 0), false);
    }

    /** The chat lines the client has received, translated. */
    public List<String> chat() {
        List<String> lines = new ArrayList<>();
        for (Component c : mc.gui.getChat().getMessages()) lines.add(c.getString());
        return lines;
    }
}
