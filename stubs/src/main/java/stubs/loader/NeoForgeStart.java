// Stand-in for FML's mod loading: reads META-INF/neoforge.mods.toml, constructs the @Mod class and posts RegisterCapabilitiesEvent.
package stubs.loader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class NeoForgeStart {
    private static final String MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;";
    private static List<ModContainer> containers;

    private NeoForgeStart() {}

    /** Loads every mod named by a neoforge.mods.toml once per JVM, as FML does at start; answers their containers. */
    public static synchronized List<ModContainer> boot() {
        if (containers != null) return containers;
        containers = new ArrayList<>();
        for (Map.Entry<URL, List<ModMetadata.Table>> file : ModMetadata.neoForgeMods().entrySet()) {
            for (ModMetadata.Table table : file.getValue()) {
                if (!table.name().equals("mods")) continue;
                String modId = table.values().get("modId");
                IEventBus bus = BusBuilder.builder().build();
                ModContainer container = new ModContainer(modId, bus);
                // The @Mod class is found by reading class files, so no class (mixins above all) is loaded to look at it.
                String className = findModClass(file.getKey(), modId);
                ModLoadingContext.get().setActiveContainer(container);
                try {
                    construct(className);
                } finally {
                    ModLoadingContext.get().setActiveContainer(null);
                }
                containers.add(container);
            }
        }
        for (ModContainer container : containers) {
            // Only RegisterCapabilitiesEvent is posted here, whereas FML also posts its other
            // mod-bus lifecycle events.
            container.getEventBus().post(new RegisterCapabilitiesEvent());
        }
        return containers;
    }

    private static void construct(String className) {
        try {
            // Only a no-argument constructor is used, whereas FML also accepts constructors taking
            // the mod's IEventBus, ModContainer or Dist.
            Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            if (e.getCause() instanceof Error cause) throw cause;
            throw new IllegalStateException("Could not construct " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not construct " + className, e);
        }
    }

    // Scans the mod file holding the toml (a classes directory or a jar) for a class annotated @Mod(modId).
    private static String findModClass(URL toml, String modId) {
        try {
            if (toml.getProtocol().equals("jar")) {
                JarURLConnection connection = (JarURLConnection) toml.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : jar.stream().toList()) {
                        if (!entry.getName().endsWith(".class")) continue;
                        try (InputStream in = jar.getInputStream(entry)) {
                            String name = modClassName(in.readAllBytes(), modId);
                            if (name != null) return name;
                        }
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        String name = modClassName(Files.readAllBytes(file), modId);
                        if (name != null) return name;
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") beside " + toml);
    }

    private static String modClassName(byte[] bytes, String modId) {
        String[] found = new String[1];
        ClassReader reader = new ClassReader(bytes);
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals(MOD_ANNOTATION)) return null;
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        if (name.equals("value") && modId.equals(value)) found[0] = reader.getClassName().replace('/', '.');
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }
}
