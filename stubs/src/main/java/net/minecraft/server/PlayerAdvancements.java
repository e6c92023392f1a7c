// Stand-in for Minecraft's per-player advancement progress.
package net.minecraft.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.resources.Identifier;

public class PlayerAdvancements {
    private final Map<Identifier, Set<String>> done = new HashMap<>();
    private final Map<Identifier, Integer> needed = new HashMap<>();

    /** Awards one criterion of an advancement that has the given number of criteria. */
    public void award(Identifier advancement, String criterion, int criteria) {
        done.computeIfAbsent(advancement, k -> new HashSet<>()).add(criterion);
        needed.put(advancement, criteria);
    }

    public boolean isDone(Identifier advancement) {
        return done.containsKey(advancement) && done.get(advancement).size() >= needed.get(advancement);
    }
}
