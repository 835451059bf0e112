/*
 * Tests LanguageMap lookups and its three loaders. A value starting with @ refers to another key
 * and is followed until a plain value is reached; a miss gives the key, a default, or an exception
 * in debug mode. textArgs fills ${...} placeholders, and its lang filter resolves @ values. The
 * loaders take a path containing %s, which the language fills; a missing file surfaces as a
 * RuntimeException whose cause is FileNotFoundException.
 */
package com.quameria.lang.mapper;

import com.quameria.java.bean.Language;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LanguageMapTest {

    /**
     * %s is replaced by the map's language, so an EN map reads the EN file from resources.
     */
    private static final String PROGRAM_PATH = "timifx/language/%s.properties";

    @Test
    void textFollowsReferencesAndKeepsEscapedAt() {
        LanguageMap map = new LanguageMap(Language.Enum.EN);
        map.add("name", "TimiFX");
        map.add("title", "@name");
        // Two hops: alias leads to title, which leads to name.
        map.add("alias", "@title");
        // The backslash escapes the @, so the value is the literal text "@home", not a reference.
        map.add("mail", "\\@home");
        map.add("broken", "@gone");
        assertEquals("TimiFX", map.text("title"));
        assertEquals("TimiFX", map.text("alias"));
        assertEquals("@home", map.text("mail"));
        // A reference to a missing key gives that key.
        assertEquals("gone", map.text("broken"));
    }

    @Test
    void missGivesTheKeyOrTheDefault() {
        LanguageMap map = new LanguageMap(Language.Enum.EN);
        map.add("name", "TimiFX");
        assertTrue(map.has("name"));
        assertFalse(map.has("nmae"));
        assertEquals("nmae", map.text("nmae"));
        assertEquals("", map.text(""));
        // The default replaces the key only on a miss; the next line shows a hit ignores it.
        assertEquals("def", map.text("nmae", "def"));
        assertEquals("TimiFX", map.text("name", "def"));
        // In debug mode a miss throws.
        map.setDebugging(true);
        assertThrows(RuntimeException.class, () -> map.text("nmae"));
        assertEquals("TimiFX", map.text("name"));
    }

    @Test
    void textArgsFillsPlaceholdersAndTheLangFilterResolvesAtValues() {
        LanguageMap map = new LanguageMap(Language.Enum.EN);
        map.add("lang", "Language");
        map.add("greet", "${who | lang} says ${word | lang}");
        // who is "@lang", so the lang filter resolves it to "Language"; word "hi" has no @ and
        // passes unchanged.
        assertEquals("Language says hi", map.textArgs("greet", Map.of("who", "@lang", "word", "hi")));
    }

    @Test
    void propertiesLoadsAddUpAndLaterOnesWin() {
        PropertiesLanguageMap map = new PropertiesLanguageMap(Language.Enum.EN);
        Properties first = new Properties();
        first.setProperty("a", "1");
        first.setProperty("b", "1");
        // A second load merges into the first: a is overwritten with 2 and b keeps 1.
        map.load(first);
        Properties second = new Properties();
        second.setProperty("a", "2");
        map.load(second);
        assertEquals("2", map.text("a"));
        assertEquals("1", map.text("b"));
    }

    @Test
    void resourcesLoadTheProgramsFileOfTheLanguage() {
        ResourcesLanguageMap en = new ResourcesLanguageMap(Language.Enum.EN);
        en.load(PROGRAM_PATH);
        // version.update is a key the EN file in resources is expected to contain.
        assertTrue(en.has("version.update"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> en.load("timifx/language/none-%s.properties"));
        assertInstanceOf(FileNotFoundException.class, e.getCause());
    }

    @Test
    void fileLoadsTheFileOfTheLanguage(@TempDir Path dir) throws Exception {
        // The file name carries ZH_CN, so only a ZH_CN map finds it; the EN map below looks for
        // lang-EN.properties, which does not exist.
        Files.writeString(dir.resolve("lang-ZH_CN.properties"), "hello=你好\n", StandardCharsets.UTF_8);
        String path = dir.resolve("lang-%s.properties").toString();
        FileLanguageMap zh = new FileLanguageMap(Language.Enum.ZH_CN);
        zh.load(path);
        assertEquals("你好", zh.text("hello"));
        RuntimeException e = assertThrows(RuntimeException.class, () -> new FileLanguageMap(Language.Enum.EN).load(path));
        assertInstanceOf(FileNotFoundException.class, e.getCause());
    }
}
