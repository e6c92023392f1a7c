// Stand-in for Minecraft's button: a label in bounds that runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button {
    public interface OnPress {
        void onPress(Button button);
    }

    private Component message;
    private final OnPress onPress;
    private final int x, y, width, height;
    public boolean visible = true;
    public boolean active = true;

    private Button(Component message, OnPress onPress, int x, int y, int width, int height) {
        this.message = message;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public boolean mouseClicked(MouseButtonEvent event) {
        if (!active || !visible || event.button() != 0) return false;
        if (event.x() < x || event.x() >= x + width || event.y() < y || event.y() >= y + height) return false;
        // No click sound is played here before the action runs, unlike Minecraft's button.
        onPress.onPress(this);
        return true;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics) {
        if (!visible) return;
        // The button is drawn as a flat fill in fixed colours with its label at the top-left
        // corner, where Minecraft draws a sprite with the label centred.
        graphics.fill(x, y, x + width, y + height, active ? 0xFF555555 : 0xFF2A2A2A);
        graphics.texts.add(new GuiGraphicsExtractor.Text(message.getString(), x, y, 0xFFFFFFFF));
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button build() {
            return new Button(message, onPress, x, y, width, height);
        }
    }
}
