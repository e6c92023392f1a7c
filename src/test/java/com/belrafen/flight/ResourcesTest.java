/*
 * Checks the mod's shipped resources against running game code inside a Host harness. The flight
 * unlock command must award the belrafen:awaken advancement. Every translation key found in the
 * source and data files, and every belrafen item name, must resolve to English. The realm screen
 * must draw only textures that are on the classpath.
 */
package com.belrafen.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.belrafen.flight.client.BelraFenScreen;
import com.belrafen.flight.client.YujianClientSetup;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class ResourcesTest {
    @Test
    void unlockFlightAwardsAwaken() {
        Host host = new Host();
        ServerPlayer p = host.join("Awakened", true);
        Identifier awaken = Identifier.parse("belrafen:awaken");
        assertFalse(p.getAdvancements().isDone(awaken));
        host.command(p, "/belrafen unlock flight");
        assertTrue(p.getAdvancements().isDone(awaken));
    }

    /** Keys as string literals in the sources and the advancement, plus every registered item's name. */
    @Test
    void everyTranslationKeyHasAnEnglishEntry() throws IOException {
        new Host();
        // Matches a quoted key made of lowercase letters, a dot, one of the three namespaces, a
        // dot, then lowercase letters, digits, underscores or dots. For example
        // "advancements.belrafen.awaken.title" matches, while "Key.belrafen.x" and "item.other.x"
        // do not.
        Pattern literal = Pattern.compile("\"([a-z]+\\.(?:belrafen|swordfx|swordreset)\\.[a-z0-9_.]+)\"");
        List<String> keys = new ArrayList<>();
        // These paths are relative to the working directory, and Files.walk throws if a root does
        // not exist.
        for (String root : List.of("src/main/java", "src/main/resources/data")) {
            try (Stream<Path> files = Files.walk(Path.of(root))) {
                for (Path f : files.filter(Files::isRegularFile).toList()) {
                    Matcher m = literal.matcher(Files.readString(f));
                    while (m.find()) keys.add(m.group(1));
                }
            }
        }
        // Stops a scan that found almost nothing from letting the missing-key check below pass
        // with nothing to check.
        assertTrue(keys.contains("advancements.belrafen.awaken.title") && keys.size() > 50, "scan found " + keys);
        for (Identifier id : BuiltInRegistries.ITEM.keySet()) {
            if (id.getNamespace().equals("belrafen")) keys.add(BuiltInRegistries.ITEM.getValue(id).getDescriptionId());
        }
        // A key with no English entry comes back unchanged from getString, so equality marks it as
        // missing; distinct drops keys found in several files.
        List<String> missing = keys.stream().filter(k -> Component.translatable(k).getString().equals(k)).distinct().toList();
        assertEquals(List.of(), missing);
    }

    @Test
    void realmScreenDrawsWithNoMissingTexture() {
        Host host = new Host();
        ServerPlayer p = host.join("Viewer", true);
        host.command(p, "/belrafen unlock realm");
        host.press(YujianClientSetup.OPEN_REALM);
        assertInstanceOf(BelraFenScreen.class, host.mc.screen);
        GuiGraphicsExtractor drawn = host.renderScreen(0, 0);
        // Requiring at least one blit keeps the missing-texture check from passing on an empty
        // draw.
        assertFalse(drawn.blits.isEmpty());
        assertEquals(List.of(), drawn.missingTextures);
    }
}
