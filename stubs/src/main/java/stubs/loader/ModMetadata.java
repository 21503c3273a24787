// Stand-in for the metadata readers of Fabric Loader (fabric.mod.json) and FML (META-INF/neoforge.mods.toml).
package stubs.loader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.spongepowered.include.com.google.gson.Gson;

public final class ModMetadata {
    public static final String FABRIC = "fabric.mod.json";
    public static final String NEOFORGE = "META-INF/neoforge.mods.toml";

    private ModMetadata() {}

    /** Every fabric.mod.json on the class path, parsed (Mixin's own Gson). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> fabricMods() {
        List<Map<String, Object>> mods = new ArrayList<>();
        for (URL url : resources(FABRIC)) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                mods.add(new Gson().fromJson(reader, Map.class));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mods;
    }

    /** Every neoforge.mods.toml on the class path, as its tables: "" for top-level keys, then each [[array]] entry in order. */
    public static Map<URL, List<Table>> neoForgeMods() {
        Map<URL, List<Table>> files = new LinkedHashMap<>();
        for (URL url : resources(NEOFORGE)) {
            files.put(url, readToml(url));
        }
        return files;
    }

    /** Mixin configs that the mods' metadata names, in both formats, each once. */
    @SuppressWarnings("unchecked")
    public static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        for (Map<String, Object> mod : fabricMods()) {
            for (Object entry : (List<Object>) mod.getOrDefault("mixins", List.of())) {
                // An entry is a file name or an object {"config": ..., "environment": ...}.
                String config = entry instanceof Map ? (String) ((Map<String, Object>) entry).get("config") : (String) entry;
                // A config is taken whatever its "environment" says, whereas Fabric Loader skips
                // configs meant for the other side.
                if (!configs.contains(config)) configs.add(config);
            }
        }
        for (List<Table> tables : neoForgeMods().values()) {
            for (Table table : tables) {
                String config = table.name.equals("mixins") ? table.values.get("config") : null;
                if (config != null && !configs.contains(config)) configs.add(config);
            }
        }
        return configs;
    }

    public record Table(String name, Map<String, String> values) {}

    // Plain TOML: comments, [table] / [[array]] headers and key = "string" | number | boolean lines.
    private static List<Table> readToml(URL url) {
        List<Table> tables = new ArrayList<>();
        Table current = new Table("", new LinkedHashMap<>());
        tables.add(current);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    current = new Table(line.replaceAll("[\\[\\]]", "").strip(), new LinkedHashMap<>());
                    tables.add(current);
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) continue;
                String value = line.substring(eq + 1).strip();
                if (value.startsWith("\"")) {
                    value = value.substring(1, value.indexOf('"', 1));
                } else if (value.contains("#")) {
                    value = value.substring(0, value.indexOf('#')).strip();
                }
                current.values.put(line.substring(0, eq).strip(), value);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return tables;
    }

    static List<URL> resources(String name) {
        try {
            return Collections.list(ClassLoader.getSystemClassLoader().getResources(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
