/*
 * Tests BindingsConfig, which builds a ConfigLoader that fills a bean's JavaFX property and
 * observable collection fields from a YAML file and writes them back with dump. The first test
 * loads every property type, changes the values, dumps them and reloads them from a fresh loader.
 * It first adds a LocalDate converter to the static OBJECT_CONVERTER_MAP and does not remove it
 * afterwards. The second test puts the colour, paint and background converters on one loader and
 * checks the dumped text and the reloaded value for each.
 */
package com.quameria.fx.config;

import com.quameria.config.BaseConverter;
import com.quameria.config.ConfigLoader;
import com.quameria.fx.utils.BgFill;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.layout.Background;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BindingsConfigTest {

    /**
     * An enum field is written and read by its constant name, for example LOW.
     */
    public enum Level { LOW, HIGH }

    /**
     * The fields have no initial values; after load they are non-null, since the test calls get()
     * on each one straight away.
     */
    public static class FxBean {

        public StringProperty title;
        public IntegerProperty count;
        public LongProperty total;
        public DoubleProperty ratio;
        public FloatProperty scale;
        public BooleanProperty enabled;
        public ObjectProperty<Level> level;
        public ObjectProperty<LocalDate> day;
        public ObservableList<Object> items;
        public ObservableSet<String> tags;
    }

    public static class PaintBean {

        /**
         * The property is typed as Object, so any value can go through whichever converter the
         * loader is given.
         */
        public ObjectProperty<Object> value;
    }

    @Test
    void propertyConvertersLoadChangeDumpReload(@TempDir Path dir) throws Exception {
        // serialize hands the LocalDate to the writer as it is, and deserialize parses the quoted
        // YAML text, such as '2024-01-02', back into a date.
        BindingsConfig.OBJECT_CONVERTER_MAP.put(LocalDate.class, new BindingsConfig.ObjectPropertyConverter<LocalDate>() {

            @Override
            public LocalDate serialize(Object data) {
                return (LocalDate) data;
            }

            @Override
            public Object deserialize(String text) {
                return LocalDate.parse(text);
            }
        });
        // total is 40000000000, which is beyond the int range, so it checks that a LongProperty
        // keeps the full value. tags uses the YAML !!set tag, a mapping whose keys have null
        // values.
        Path file = Files.writeString(dir.resolve("fx.yaml"), """
            title: hi
            count: 3
            total: 40000000000
            ratio: 0.5
            scale: 1.5
            enabled: true
            level: LOW
            day: '2024-01-02'
            items: [a]
            tags: !!set {t: null}
            """);
        FxBean bean = BindingsConfig.build(file.toString(), FxBean.class).load();
        assertEquals("hi", bean.title.get());
        assertEquals(3, bean.count.get());
        assertEquals(40000000000L, bean.total.get());
        assertEquals(0.5, bean.ratio.get());
        assertEquals(1.5f, bean.scale.get());
        assertTrue(bean.enabled.get());
        assertEquals(Level.LOW, bean.level.get());
        assertEquals(LocalDate.of(2024, 1, 2), bean.day.get());
        assertEquals(List.of("a"), bean.items);
        assertEquals(Set.of("t"), bean.tags);

        // The loader is kept so that dump writes back the same bean it loaded, with the changes
        // made below.
        ConfigLoader<FxBean> loader = BindingsConfig.build(file.toString(), FxBean.class);
        bean = loader.load();
        bean.title.set("bye");
        bean.count.set(4);
        bean.total.set(5);
        bean.ratio.set(0.25);
        bean.scale.set(2.5f);
        bean.enabled.set(false);
        bean.level.set(Level.HIGH);
        bean.day.set(LocalDate.of(2025, 3, 4));
        // An enum inside a converter result is written as its name.
        bean.items.add(Level.HIGH);
        bean.tags.add("u");
        // The dump replaces the file, so the reload below reads only the changed values.
        loader.dump();

        // A fresh loader proves the values come from the dumped file, not from the bean in memory.
        FxBean reloaded = BindingsConfig.build(file.toString(), FxBean.class).load();
        assertEquals("bye", reloaded.title.get());
        assertEquals(4, reloaded.count.get());
        assertEquals(5, reloaded.total.get());
        assertEquals(0.25, reloaded.ratio.get());
        assertEquals(2.5f, reloaded.scale.get());
        assertEquals(false, reloaded.enabled.get());
        assertEquals(Level.HIGH, reloaded.level.get());
        assertEquals(LocalDate.of(2025, 3, 4), reloaded.day.get());
        // The Level added to items comes back as the string "HIGH", because the list is read back
        // as plain values.
        assertEquals(List.of("a", "HIGH"), reloaded.items);
        assertEquals(Set.of("t", "u"), reloaded.tags);
    }

    @Test
    void colorPaintAndBackgroundConvertersRoundTrip(@TempDir Path dir) throws Exception {
        // build() routes every ObjectProperty to OBJECT, so these are reached by putting one in its
        // place for the loader.
        Paint gradient = Paint.valueOf("linear-gradient(to right, red, blue)");
        // Each row holds a converter, the value to dump, and a piece of text the dumped file must
        // contain. For example, #336699cc is written as 0x336699CC.
        Object[][] cases = {
            {BindingsConfig.COLOR, Color.web("#336699cc"), "0x336699CC"},
            {BindingsConfig.PAINT, Color.RED, "0xFF0000FF"},
            {BindingsConfig.PAINT, gradient, "linear-gradient("},
            {BindingsConfig.BG_FILL, new BgFill(Color.BLUE).build(), "0x0000FFFF"},
        };
        for (Object[] c : cases) {
            // Each case starts again from an empty mapping, so no value from the previous case
            // remains in the file.
            Path file = Files.writeString(dir.resolve("paint.yaml"), "{}");
            ConfigLoader<PaintBean> loader = BindingsConfig.build(file.toString(), PaintBean.class);
            loader.addConverter(ObjectProperty.class, (BaseConverter<?, ?>) c[0]);
            PaintBean bean = loader.load();
            // The property is replaced after load; dump then writes this new property, since it
            // reads the field as it stands.
            bean.value = new SimpleObjectProperty<>(c[1]);
            loader.dump();
            assertTrue(Files.readString(file).contains((String) c[2]), Files.readString(file));
            Object value = loader.load().value.get();
            // A Background is rebuilt when it is read back, so it is checked through its first
            // fill, the blue that BgFill was built from.
            if (value instanceof Background background) {
                assertEquals(Color.BLUE, background.getFills().getFirst().getFill());
            } else {
                assertEquals(c[1], value);
            }
        }
    }
}
