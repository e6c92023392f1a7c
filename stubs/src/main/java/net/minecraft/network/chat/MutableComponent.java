// Stand-in for Minecraft's MutableComponent: a translation key with arguments, or literal text, and
// its colour.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String key;
    private final String text;
    private final Object[] args;
    private final List<ChatFormatting> style = new ArrayList<>();

    MutableComponent(String key, String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style.add(format);
        return this;
    }

    /**
     * Returns a list of formats here, unlike Minecraft, where getStyle returns a Style object.
     */
    public List<ChatFormatting> getStyle() {
        return style;
    }

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String getString() {
        if (key == null) return text;
        String pattern = Language.getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '%' && i + 1 < pattern.length()) {
                char d = pattern.charAt(i + 1);
                if (d == '%') { out.append('%'); i++; continue; }
                if (d == 's') { out.append(arg(next++)); i++; continue; }
                int dollar = pattern.indexOf("$s", i);
                if (Character.isDigit(d) && dollar > i) {
                    out.append(arg(Integer.parseInt(pattern.substring(i + 1, dollar)) - 1));
                    i = dollar + 1;
                    continue;
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private String arg(int index) {
        // An argument index out of range gives an empty string here, whereas Minecraft treats the
        // whole translation as malformed and shows the pattern as it stands.
        if (index < 0 || index >= args.length) return "";
        return args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
    }

    @Override
    public String toString() {
        // Gives the resolved text here, whereas Minecraft's toString gives a debug description of
        // the component.
        return getString();
    }
}
