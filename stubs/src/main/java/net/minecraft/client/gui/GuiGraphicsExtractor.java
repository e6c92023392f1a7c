// Stand-in for Minecraft's GUI drawing: records what is drawn (texts, fills, outlines, items,
// textures, tooltips) instead of drawing it. A blit looks the texture up on the classpath and
// records it as missing when it is not there.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public class GuiGraphicsExtractor {
    public record Text(String text, int x, int y, int color) {}
    public record Rect(int x1, int y1, int x2, int y2, int color) {}
    public record DrawnItem(ItemStack stack, int x, int y) {}
    public record Blit(Identifier texture, int x, int y) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<Rect> fills = new ArrayList<>();
    public final List<Rect> outlines = new ArrayList<>();
    public final List<DrawnItem> items = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Identifier> missingTextures = new ArrayList<>();
    public final List<String> tooltips = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fills.add(new Rect(x1, y1, x2, y2, color));
    }

    public void outline(int x, int y, int width, int height, int color) {
        outlines.add(new Rect(x, y, x + width, y + height, color));
    }

    public void text(Font font, Component text, int x, int y, int color) {
        texts.add(new Text(text.getString(), x, y, color));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String s = text.getString();
        texts.add(new Text(s, x - font.width(s) / 2, y, color));
    }

    public void item(ItemStack stack, int x, int y) {
        items.add(new DrawnItem(stack, x, y));
    }

    public void blit(Identifier texture, int x, int y, float u, float v, float width, float height,
            float textureWidth, float textureHeight) {
        // The u, v and size arguments are ignored here; only the texture and position are
        // recorded, where Minecraft draws that texture region.
        blits.add(new Blit(texture, x, y));
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        if (getClass().getClassLoader().getResource(path) == null) missingTextures.add(texture);
    }

    public void setTooltipForNextFrame(Font font, List<? extends Component> lines, Optional<?> image, int x, int y) {
        // The image and position are ignored here, and the lines are recorded at once rather than
        // deferred to the end of the frame.
        lines.forEach(line -> tooltips.add(line.getString()));
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        tooltips.add(stack.getHoverName().getString());
    }
}
