// Stand-in for Minecraft's tags: a named set of values (items, damage types).
package net.minecraft.tags;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;

public final class TagKey<T> {
    private final Identifier location;
    /**
     * Members are stored on the key itself, whereas Minecraft's TagKey holds only a registry and
     * an id.
     */
    private final Set<Object> values = ConcurrentHashMap.newKeySet();

    public TagKey(Identifier location) {
        this.location = location;
    }

    public Identifier location() {
        return location;
    }

    public void add(Object value) {
        values.add(value);
    }

    public boolean contains(Object value) {
        return values.contains(value);
    }
}
