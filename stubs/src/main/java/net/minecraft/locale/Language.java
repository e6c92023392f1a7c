// Stand-in for Minecraft's language table: en_us.json of every namespace on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Map<String, String> NAMESPACES_LOADED = new HashMap<>();
    private static final Map<String, String> TABLE = new HashMap<>();

    private Language() {}

    /** Loads assets/{namespace}/lang/en_us.json from the classpath, once per namespace. */
    public static synchronized void load(String namespace) {
        if (NAMESPACES_LOADED.put(namespace, namespace) != null) return;
        try {
            Enumeration<URL> urls = Language.class.getClassLoader()
                    .getResources("assets/" + namespace + "/lang/en_us.json");
            while (urls.hasMoreElements()) {
                try (var reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    json.entrySet().forEach(e -> TABLE.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The text for a key, or the key itself when no table holds it. */
    public static synchronized String getOrDefault(String key) {
        load("minecraft");
        return TABLE.getOrDefault(key, key);
    }

    public static synchronized boolean has(String key) {
        load("minecraft");
        return TABLE.containsKey(key);
    }
}
