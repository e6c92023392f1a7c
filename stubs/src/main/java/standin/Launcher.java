// Stand-in launcher: boots the host with one player and its client, then reads lines from standard
// input and prints the chat that each line brought.
//   /<command>          a command typed by the player
//   key toggle|realm    presses the mod's key (C or X), then one client tick
//   tick [n]            n game ticks (1 by default)
//   give <item id>      one of the item into the first free inventory slot
//   screen              what the open screen drew
//   click <x> <y>       a left click on the open screen
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

/**
 * Runs the game without a window or a real keyboard: every key press, tick and click comes from a
 * line of standard input, and after each line only the chat messages past the count already shown
 * are printed.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws IOException {
        Host host = new Host();
        ServerPlayer player = host.join("Player", true);
        System.out.println("Logged in as " + player.getScoreboardName() + ". Type /belrafen ..., key toggle|realm, tick [n], give <item>, screen, click <x> <y>.");
        int seen = print(host, 0);
        int mouseX = -1, mouseY = -1;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("> " + line);
            String[] w = line.split("\\s+");
            try {
                if (line.startsWith("/")) {
                    host.command(player, line);
                } else if (w[0].equals("key") && w.length == 2) {
                    KeyMapping key = mapping("key." + Loader.load() + "." + w[1], host);
                    if (key == null) System.out.println("No key " + w[1]);
                    else host.press(key);
                } else if (w[0].equals("tick")) {
                    host.tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                } else if (w[0].equals("give") && w.length == 2) {
                    Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(w[1]));
                    if (item == null) System.out.println("No item " + w[1]);
                    else host.give(player, item);
                } else if (w[0].equals("screen")) {
                    printScreen(host, mouseX, mouseY);
                } else if (w[0].equals("click") && w.length == 3) {
                    mouseX = Integer.parseInt(w[1]);
                    mouseY = Integer.parseInt(w[2]);
                    host.click(mouseX, mouseY);
                } else {
                    System.out.println("Unknown line: " + line);
                }
            } catch (NumberFormatException e) {
                System.out.println("Not a number: " + e.getMessage());
            }
            seen = print(host, seen);
        }
    }

    private static KeyMapping mapping(String name, Host host) {
        for (KeyMapping m : host.mc.options.keyMappings) {
            if (m.getName().equals(name)) return m;
        }
        return null;
    }

    private static int print(Host host, int seen) {
        List<String> chat = host.chat();
        for (int i = seen; i < chat.size(); i++) System.out.println("[chat] " + chat.get(i));
        return chat.size();
    }

    private static void printScreen(Host host, int mouseX, int mouseY) {
        if (host.mc.screen == null) {
            System.out.println("No screen is open.");
            return;
        }
        GuiGraphicsExtractor g = host.renderScreen(mouseX, mouseY);
        System.out.println("Screen: " + host.mc.screen.getTitle().getString());
        g.texts.forEach(t -> System.out.println("  text   (" + t.x() + ", " + t.y() + ") " + t.text()));
        for (Button b : host.mc.screen.buttons()) {
            System.out.println("  button [" + b.getX() + ", " + b.getY() + " to " + (b.getX() + b.getWidth()) + ", "
                    + (b.getY() + b.getHeight()) + "] " + b.getMessage().getString()
                    + (b.visible ? "" : " (hidden)") + (b.active ? "" : " (inactive)"));
        }
        g.items.forEach(i -> System.out.println("  item   (" + i.x() + ", " + i.y() + ") "
                + i.stack().getHoverName().getString() + " [" + BuiltInRegistries.ITEM.getKey(i.stack().getItem()) + "]"));
    }
}
