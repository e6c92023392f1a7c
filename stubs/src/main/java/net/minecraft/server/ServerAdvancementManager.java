// Stand-in for Minecraft's advancement loader: every data/*/advancement/*.json on the classpath,
// with its criteria and their trigger ids.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;

public class ServerAdvancementManager {
    public record Advancement(Identifier id, JsonObject criteria) {}

    private final List<Advancement> advancements = new ArrayList<>();

    /**
     * Reads the files from the classpath once, when built, and keeps only each criteria object;
     * Minecraft loads advancements from data packs on each reload and logs and skips bad files,
     * while a bad file here throws out of this constructor.
     */
    public ServerAdvancementManager() {
        try {
            for (URL url : Collections.list(getClass().getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                if ("jar".equals(uri.getScheme())) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, java.util.Map.of())) {
                        scan(fs.getPath("data"));
                    }
                } else {
                    scan(Path.of(uri));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (java.net.URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private void scan(Path data) throws IOException {
        try (Stream<Path> files = Files.walk(data)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path rel = data.relativize(file);
                if (rel.getNameCount() != 3 || !rel.getName(1).toString().equals("advancement")
                        || !rel.toString().endsWith(".json")) continue;
                String name = rel.getName(2).toString();
                try (var reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    advancements.add(new Advancement(Identifier.fromNamespaceAndPath(rel.getName(0).toString(),
                            name.substring(0, name.length() - 5)), json.getAsJsonObject("criteria")));
                }
            }
        }
    }

    public List<Advancement> getAllAdvancements() {
        return advancements;
    }
}
