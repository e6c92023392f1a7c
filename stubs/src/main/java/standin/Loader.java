// Stand-in for NeoForge's mod loader: finds the mod by the mod id in META-INF/neoforge.mods.toml,
// builds the mod bus, constructs the @Mod class with it, registers the static @SubscribeEvent
// methods of its @EventBusSubscriber classes (mod bus events on the mod bus, the rest on the game
// bus, client ones too: client and server share this process), then fires the registration events.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class Loader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static String modId;

    private Loader() {}

    /** Loads the mod once per process; returns its mod id. */
    public static synchronized String load() {
        if (modId != null) return modId;
        try {
            URL toml = Loader.class.getClassLoader().getResource(MODS_TOML);
            if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
            String text;
            try (InputStream in = toml.openStream()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Only the first modId is taken, by a regex, whereas NeoForge parses the TOML file and
            // can load several mods declared in one file.
            Matcher m = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(text);
            if (!m.find()) throw new IllegalStateException("No modId in " + MODS_TOML);
            String id = m.group(1);
            Language.load(id);
            // The game's bootstrap fills the vanilla registries before any mod loads.
            Class.forName(net.minecraft.world.item.Items.class.getName(), true, Loader.class.getClassLoader());
            IEventBus modBus = BusBuilder.builder().build();
            for (Class<?> c : classesBeside(toml)) {
                Mod mod = c.getAnnotation(Mod.class);
                // Only a constructor taking just an IEventBus is looked up here; NeoForge also
                // accepts mod constructors that take a ModContainer or Dist.
                if (mod != null && mod.value().equals(id)) c.getConstructor(IEventBus.class).newInstance(modBus);
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub != null && sub.modid().equals(id)) subscribe(c, modBus);
            }
            // A RegisterEvent is posted for just these two registries, whereas NeoForge posts one
            // for every registry.
            modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
            modBus.post(new RegisterEvent(BuiltInRegistries.TRIGGER_TYPES));
            modBus.post(new RegisterPayloadHandlersEvent());
            modBus.post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            modBus.post(new RegisterGuiLayersEvent(Minecraft.getInstance().gui));
            modId = id;
            return id;
        } catch (IOException | ReflectiveOperationException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Loading the mod failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> c, IEventBus modBus) {
        for (Method method : c.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
            method.setAccessible(true);
            bus.addListener(sub.priority(), sub.receiveCanceled(), type, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException r) throw r;
                    if (e.getCause() instanceof Error err) throw err;
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /** Every class in the classpath root (folder or jar) that holds the mods.toml. */
    private static List<Class<?>> classesBeside(URL toml) throws IOException, java.net.URISyntaxException, ClassNotFoundException {
        String url = toml.toString();
        URI root = new URI(url.substring(0, url.length() - MODS_TOML.length()));
        List<String> names = new ArrayList<>();
        if ("jar".equals(root.getScheme())) {
            try (FileSystem fs = FileSystems.newFileSystem(root, Map.of())) {
                collect(fs.getPath("/"), names);
            }
        } else {
            collect(Path.of(root), names);
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) classes.add(Class.forName(name, false, Loader.class.getClassLoader()));
        return classes;
    }

    private static void collect(Path root, List<String> names) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(p -> p.endsWith(".class") && !p.endsWith("module-info.class"))
                    .forEach(p -> names.add(p.substring(0, p.length() - 6).replace('/', '.')));
        }
    }
}
