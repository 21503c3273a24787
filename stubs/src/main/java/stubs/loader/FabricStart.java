// Stand-in for Fabric Loader's start (Knot): reads fabric.mod.json and runs each mod's "main" entrypoints.
package stubs.loader;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ModInitializer;

public final class FabricStart {
    private static List<ModInitializer> initializers;

    private FabricStart() {}

    /** Runs every mod's main entrypoints once per JVM, as the loader does at start; answers the entrypoint instances. */
    @SuppressWarnings("unchecked")
    public static synchronized List<ModInitializer> boot() {
        if (initializers != null) return initializers;
        initializers = new ArrayList<>();
        for (Map<String, Object> mod : ModMetadata.fabricMods()) {
            Map<String, Object> entrypoints = (Map<String, Object>) mod.getOrDefault("entrypoints", Map.of());
            for (Object entry : (List<Object>) entrypoints.getOrDefault("main", List.of())) {
                // An object's "adapter" key is ignored and the value is only ever a class name,
                // whereas Fabric Loader also takes language adapters and Class::member references.
                String className = entry instanceof Map ? (String) ((Map<String, Object>) entry).get("value") : (String) entry;
                ModInitializer initializer = (ModInitializer) newInstance(className);
                initializer.onInitialize();
                initializers.add(initializer);
            }
        }
        return initializers;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException cause) throw cause;
            if (e.getCause() instanceof Error cause) throw cause;
            throw new IllegalStateException("Could not create " + className, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + className, e);
        }
    }
}
