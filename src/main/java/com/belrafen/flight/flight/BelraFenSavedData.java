/*
 * Keeps one compound tag per player UUID in a single saved record attached to the overworld, so
 * every dimension shares it and it persists with the world. get fetches or creates the record,
 * load and method_75 convert between the saved tag and the map, and view hands callers a View over
 * one player's live compound whose setters mark the record dirty so it is written back.
 */
package com.belrafen.flight.flight;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class BelraFenSavedData extends class_18 {

    private static final String NAME = "belrafen_player_data";

    private final Map<UUID, class_2487> players = new HashMap<>();

    public static BelraFenSavedData get(MinecraftServer server) {
        class_3218 overworld = server.method_30002();
        // The record is built with load when a save exists under NAME; otherwise the no-argument
        // constructor makes an empty one.
        return overworld.method_17983()
                .method_17924(BelraFenSavedData::load, BelraFenSavedData::new, NAME);
    }

    public static BelraFenSavedData load(class_2487 tag) {
        BelraFenSavedData data = new BelraFenSavedData();
        class_2487 all = tag.method_10562("players");
        for (String key : all.method_10541()) {
            try {
                // Keys that are not valid UUID strings make fromString throw, so those entries are
                // skipped and are gone after the next save.
                data.players.put(UUID.fromString(key), all.method_10562(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        class_2487 all = new class_2487();
        for (Map.Entry<UUID, class_2487> e : players.entrySet()) {
            // Each player is stored under the string form of its UUID, which load parses back with
            // UUID.fromString.
            all.method_10566(e.getKey().toString(), e.getValue());
        }
        tag.method_10566("players", all);
        return tag;
    }

    /**
     * Wraps one player's stored compound; only the put methods mark the owning record dirty, and
     * reads leave it unchanged.
     */
    public static final class View {
        private final class_2487 tag;
        private final BelraFenSavedData owner;

        View(class_2487 tag, BelraFenSavedData owner) {
            this.tag = tag;
            this.owner = owner;
        }

        public boolean getBoolean(String key) {
            return tag.method_10577(key);
        }

        public void putBoolean(String key, boolean value) {
            tag.method_10556(key, value);
            owner.method_80();
        }

        public class_2487 getCompound(String key) {
            return tag.method_10562(key);
        }

        public void put(String key, class_2487 value) {
            tag.method_10566(key, value);
            owner.method_80();
        }
    }

    public View view(UUID id) {
        // A newly created entry marks the data dirty so it gets saved.
        class_2487 tag = players.computeIfAbsent(id, k -> {
            method_80();
            return new class_2487();
        });
        // The View holds the compound kept in the map, not a copy, so its writes end up in what
        // method_75 saves.
        return new View(tag, this);
    }

    // Shortcut for the player's own record.
    public static View of(class_3222 player) {
        // Looks up the record through the player's own server and indexes it by the player's UUID.
        return get(player.field_13995).view(player.method_5667());
    }
}
