// Stand-in for Minecraft's chat: the messages received, in order.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }

    /** Forgets the messages, as the game does when the client disconnects. */
    public void clearMessages(boolean clearSentMsgHistory) {
        messages.clear();
    }
}
