package com.quameria.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigLoaderTest {

    public enum Mode { FAST, SAFE }

    public static class Limits {

        /**
         * A nested object keeps its own default and is filled from limits.max_size.
         */
        public int maxSize = 1;
    }

    public static class Settings {

        /**
         * Static final, so loading must not set it from the TITLE key and dump must not write it.
         */
        public static final String TITLE = "Settings";
        /**
         * Keys are snake_case: user_name maps to userName.
         */
        public String userName = "none";
        public Mode mode = Mode.FAST;
        public int[] ports = {};
        public Limits limits = new Limits();
        public Path home;
    }

    /** A field converter as a user would add one. */
    static class PathConverter extends BaseConverter<Path, String> {

        @Override
        protected String serialize(Field field, Path value) {
            return value == null ? null : value.toString();
        }

        @Override
        protected Path deserialize(Field field, String data) {
            return data == null ? null : Path.of(data);
        }
    }

    private static ConfigLoader<Settings> settingsLoader(Path file) {
        ConfigLoader<Settings> loader = new ConfigLoader<>(file.toString(), Settings.class);
        // Path has no built-in conversion, so each loader, including the one for the reload, needs
        // this converter.
        loader.addConverter(Path.class, new PathConverter());
        return loader;
    }

    @Test
    void beanModeLoadChangeDumpReload(@TempDir Path dir) throws Exception {
        // "safe" in lower case must still load as Mode.SAFE; dump writes the constant name, FAST.
        Path file = Files.writeString(dir.resolve("settings.yaml"), """
            user_name: ann
            mode: safe
            ports: [80, 443]
            limits:
                max_size: 5
            home: /srv/ann
            TITLE: Other
            """);
        ConfigLoader<Settings> loader = settingsLoader(file);
        Settings settings = loader.load();
        assertEquals("ann", settings.userName);
        assertEquals(Mode.SAFE, settings.mode);
        assertArrayEquals(new int[]{80, 443}, settings.ports);
        assertEquals(5, settings.limits.maxSize);
        assertEquals(Path.of("/srv/ann"), settings.home);

        settings.userName = "bob";
        settings.mode = Mode.FAST;
        settings.ports = new int[]{8080};
        settings.limits.maxSize = 7;
        settings.home = Path.of("/srv/bob");
        loader.dump();
        String text = Files.readString(file);
        // "Settings" must not appear, proving the static constant was left out.
        assertTrue(text.contains("user_name: bob") && text.contains("max_size: 7") && text.contains("mode: FAST") && !text.contains("Settings"), text);

        Settings reloaded = settingsLoader(file).load();
        assertEquals("bob", reloaded.userName);
        assertEquals(Mode.FAST, reloaded.mode);
        assertArrayEquals(new int[]{8080}, reloaded.ports);
        assertEquals(7, reloaded.limits.maxSize);
        assertEquals(Path.of("/srv/bob"), reloaded.home);
    }

    @Test
    @SuppressWarnings("unchecked")
    void mapModeLoadChangeDumpReload(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("map.yaml"), """
            name: ann
            server:
                port: 80
            """);
        // A null type loads the file as nested maps instead of a bean.
        ConfigLoader<Object> loader = new ConfigLoader<>(file.toString(), null);
        Map<String, Object> map = (Map<String, Object>) loader.load();
        // YAML integers come back as Integer, so 80 compares equal.
        assertEquals(80, ((Map<String, Object>) map.get("server")).get("port"));
        map.put("tags", List.of("a", "b"));
        ((Map<String, Object>) map.get("server")).put("port", 8080);
        loader.dump();

        // Object.class gives map mode as well.
        Map<String, Object> reloaded = (Map<String, Object>) new ConfigLoader<>(file.toString(), Object.class).load();
        // Map equality ignores key order, so the written order does not matter.
        assertEquals(Map.of("name", "ann", "server", Map.of("port", 8080), "tags", List.of("a", "b")), reloaded);
    }
}
