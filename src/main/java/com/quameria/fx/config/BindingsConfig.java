/*
 * Converters that turn JavaFX property and observable collection fields into plain config values
 * and back, for use by a ConfigLoader. The simple property converters unwrap getValue on save and
 * parse data.toString() into a new Simple*Property on load. Colors, paints and backgrounds travel
 * as strings. OBJECT handles ObjectProperty fields by reading the field's declared type argument:
 * enums go through toString and Ref.toType, and other classes through the shared, mutable
 * OBJECT_CONVERTER_MAP, which needs an entry for that class before such a field is saved or
 * loaded. build creates a loader and registers the converters through addAllFXConverter.
 */
package com.quameria.fx.config;

import com.quameria.config.BaseConverter;
import com.quameria.config.ConfigLoader;
import com.quameria.fx.TimiFX;
import com.quameria.fx.utils.BgFill;
import com.quameria.java.ref.Ref;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.ObservableSet;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;

/**
 * 范绑定配置处理器
 *
 * @see BaseConverter
 */
public final class BindingsConfig {

    /**
     * Stores the property's raw value, with Object as the data type, so each subclass only has to
     * supply deserialize. The cast to K is unchecked under erasure and does no runtime check.
     */
    public static abstract class PropertyConverter<T extends Property<?>, K> extends BaseConverter<T, Object> {

        @Override
        protected K serialize(Field field, T property) {
            if (property.getValue() == null) {
                return null;
            }
            return (K) property.getValue();
        }
    }

    /**
     * Contract for the value types of ObjectProperty fields, registered in OBJECT_CONVERTER_MAP.
     * OBJECT calls toString() on what serialize returns, and deserialize gets the stored string
     * back.
     */
    public interface ObjectPropertyConverter<T> {

        T serialize(Object data);

        Object deserialize(String toString);
    }

    /** String 属性配置 */
    public static final PropertyConverter<StringProperty, String> STRING = new PropertyConverter<StringProperty, String>() {

        @Override
        protected StringProperty deserialize(Field field, Object data) {
            SimpleStringProperty property = new SimpleStringProperty();
            // Null data leaves the new property holding null.
            if (data != null) {
                property.set(data.toString());
            }
            return property;
        }
    };

    /** Integer 属性配置 */
    public static final PropertyConverter<IntegerProperty, Integer> INTEGER = new PropertyConverter<IntegerProperty, Integer>() {

        @Override
        protected IntegerProperty deserialize(Field field, Object data) {
            SimpleIntegerProperty property = new SimpleIntegerProperty();
            if (data != null) {
                // Parsing goes through toString, so both the number 42 and the string "42" work. A
                // value whose string form has a decimal part, such as 42.0, makes parseInt throw
                // NumberFormatException. With null data the property stays 0.
                property.set(Integer.parseInt(data.toString()));
            }
            return property;
        }
    };

    /** Long 属性配置 */
    public static final PropertyConverter<LongProperty, Long> LONG = new PropertyConverter<LongProperty, Long>() {

        @Override
        protected LongProperty deserialize(Field field, Object data) {
            SimpleLongProperty property = new SimpleLongProperty();
            if (data != null) {
                // Same rules as INTEGER: the value is parsed from its string form, and null data
                // leaves 0.
                property.set(Long.parseLong(data.toString()));
            }
            return property;
        }
    };

    /** Double 属性配置 */
    public static final PropertyConverter<DoubleProperty, Double> DOUBLE = new PropertyConverter<DoubleProperty, Double>() {

        @Override
        protected DoubleProperty deserialize(Field field, Object data) {
            SimpleDoubleProperty property = new SimpleDoubleProperty();
            if (data != null) {
                // Integral input is accepted too; "3" becomes 3.0.
                property.set(Double.parseDouble(data.toString()));
            }
            return property;
        }
    };

    /** Float 属性配置 */
    public static final PropertyConverter<FloatProperty, Float> FLOAT = new PropertyConverter<FloatProperty, Float>() {

        @Override
        protected FloatProperty deserialize(Field field, Object data) {
            SimpleFloatProperty property = new SimpleFloatProperty();
            if (data != null) {
                property.set(Float.parseFloat(data.toString()));
            }
            return property;
        }
    };

    /** Boolean 属性配置 */
    public static final PropertyConverter<BooleanProperty, Boolean> BOOLEAN = new PropertyConverter<BooleanProperty, Boolean>() {

        @Override
        protected BooleanProperty deserialize(Field field, Object data) {
            SimpleBooleanProperty property = new SimpleBooleanProperty();
            if (data != null) {
                // parseBoolean gives true only for "true" in any letter case. Any other text gives
                // false and never throws.
                property.set(Boolean.parseBoolean(data.toString()));
            }
            return property;
        }
    };

    /** Color 属性配置 */
    public static final BaseConverter<ObjectProperty<Color>, String> COLOR = new BaseConverter<ObjectProperty<Color>, String>() {

        @Override
        protected String serialize(Field field, ObjectProperty<Color> property) {
            if (property.getValue() == null) {
                return null;
            }
            // Stored as the hex string produced by TimiFX, which fromHexString reads back on load.
            return TimiFX.toHexString(property.getValue());
        }

        @Override
        protected ObjectProperty<Color> deserialize(Field field, String data) {
            SimpleObjectProperty<Color> property = new SimpleObjectProperty<>();
            if (data != null) {
                property.set(TimiFX.fromHexString(data));
            }
            return property;
        }
    };

    /** Paint 属性配置 */
    public static final BaseConverter<ObjectProperty<Paint>, String> PAINT = new BaseConverter<ObjectProperty<Paint>, String>() {

        @Override
        protected String serialize(Field field, ObjectProperty<Paint> property) {
            Paint paint = property.getValue();
            if (paint == null) {
                return null;
            }
            // Plain colors use the same hex form as COLOR; any other paint, such as a gradient,
            // falls back to its toString.
            if (paint instanceof Color color) {
                return TimiFX.toHexString(color);
            }
            return paint.toString();
        }

        @Override
        protected ObjectProperty<Paint> deserialize(Field field, String data) {
            SimpleObjectProperty<Paint> property = new SimpleObjectProperty<>();
            if (data != null) {
                // Paint.valueOf reads either a color string or a gradient string.
                property.set(Paint.valueOf(data));
            }
            return property;
        }
    };

    /** BackgroundFill 属性配置 */
    public static final BaseConverter<ObjectProperty<Background>, String> BG_FILL = new BaseConverter<ObjectProperty<Background>, String>() {

        @Override
        protected String serialize(Field field, ObjectProperty<Background> property) {
            // A missing background, or one without fills, is stored as null.
            if (property.getValue() == null || property.getValue().getFills().isEmpty()) {
                return null;
            }
            // Only the first fill's paint is saved, so any further fills, corner radii and insets
            // are lost. The paint is turned into a Color through its string form, which expects a
            // Color fill.
            BackgroundFill fill = property.getValue().getFills().getFirst();
            return TimiFX.toHexString(Color.valueOf(fill.getFill().toString()));
        }

        @Override
        protected ObjectProperty<Background> deserialize(Field field, String data) {
            SimpleObjectProperty<Background> property = new SimpleObjectProperty<>();
            if (data != null) {
                // On load the stored string is handed to BgFill to rebuild a Background.
                property.set(new BgFill(data).build());
            }
            return property;
        }
    };

    /** ObjectProperty 属性配置 */
    public static final BaseConverter<ObjectProperty<?>, String> OBJECT = new BaseConverter<ObjectProperty<?>, String>() {

        @Override
        protected String serialize(Field field, ObjectProperty<?> property) {
            // Works only on a parameterized declaration such as ObjectProperty<SomeEnum>, and
            // takes its first type argument.
            Type genericType = field.getGenericType();
            if (genericType instanceof ParameterizedType pt) {
                try {
                    // The class is looked up by its type name. A generic argument such as
                    // List<String> has a name Class.forName cannot find, so it ends in a
                    // RuntimeException.
                    Class<?> propertyGenericClass = Class.forName(pt.getActualTypeArguments()[0].getTypeName());
                    // Enums are saved by toString, which is the constant name unless the enum
                    // overrides it.
                    if (Enum.class.isAssignableFrom(propertyGenericClass)) {
                        if (property.get() == null) {
                            return null;
                        }
                        return property.get().toString();
                    }
                    if (OBJECT_CONVERTER_MAP.containsKey(propertyGenericClass)) {
                        // The property's value is passed as is, even when it is null. A null
                        // result from the converter's serialize throws NullPointerException here.
                        return OBJECT_CONVERTER_MAP.get(propertyGenericClass).serialize(property.get()).toString();
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            // Reached for a raw ObjectProperty field, or for a type argument that is neither an
            // enum nor registered.
            throw new RuntimeException("未找到 " + field.getType() + " 属性转换器");
        }

        @Override
        protected ObjectProperty<?> deserialize(Field field, String data) {
            Type genericType = field.getGenericType();
            if (genericType instanceof ParameterizedType pt) {
                try {
                    // Uses the same type-argument lookup as serialize, so save and load pick the
                    // same branch.
                    Class<?> propertyGenericClass = Class.forName(pt.getActualTypeArguments()[0].getTypeName());
                    if (Enum.class.isAssignableFrom(propertyGenericClass)) {
                        SimpleObjectProperty<Object> property = new SimpleObjectProperty<>();
                        // The stored string becomes the enum value through Ref.toType for that
                        // class.
                        property.set(Ref.toType(propertyGenericClass, data));
                        return property;
                    }
                    if (OBJECT_CONVERTER_MAP.containsKey(propertyGenericClass)) {
                        SimpleObjectProperty<Object> property = new SimpleObjectProperty<>();
                        // The registered converter gets the raw string, even when it is null.
                        property.set(OBJECT_CONVERTER_MAP.get(propertyGenericClass).deserialize(data));
                        return property;
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
            // Reached when the field has no usable type argument or no converter is registered for
            // it.
            throw new RuntimeException("未找到 " + genericType + " 属性转换器");
        }
    };

    /** ObservableList 属性配置 */
    public final static BaseConverter<ObservableList<?>, List<?>> OBS_LIST = new BaseConverter<ObservableList<?>, List<?>>() {

        @Override
        protected List<?> serialize(Field field, ObservableList<?> obsList) {
            // Copies into a plain ArrayList, so what is saved holds the elements rather than the
            // observable wrapper.
            return new ArrayList<>(obsList);
        }

        @Override
        protected ObservableList<?> deserialize(Field field, List<?> list) {
            // A missing list loads as an empty observable list rather than null.
            if (list == null) {
                list = new ArrayList<>();
            }
            // FXCollections.observableList wraps this list rather than copying it. Later changes
            // made directly to the list do not notify listeners.
            return FXCollections.observableList(list);
        }
    };

    /** ObservableSet 属性配置 */
    public final static BaseConverter<ObservableSet<?>, Set<?>> OBS_SET = new BaseConverter<ObservableSet<?>, Set<?>>() {

        @Override
        protected Set<?> serialize(Field field, ObservableSet<?> obsSet) {
            // Copied into a HashSet, so the saved order can differ from the set's own order.
            return new HashSet<>(obsSet);
        }

        @Override
        protected ObservableSet<?> deserialize(Field field, Set<?> set) {
            if (set == null) {
                // A missing set loads as an empty observable set.
                set = new HashSet<>();
            }
            // Backed by the given set, the same way the list case wraps its list.
            return FXCollections.observableSet(set);
        }
    };

    /** 默认 FX 类型属性转换器 */
    public static final Map<Class<?>, PropertyConverter<?, ?>> DEFAULT_CONVERTER_MAP = Collections.unmodifiableMap(new HashMap<Class<?>, PropertyConverter<?, ?>>() {{
        // Keyed by the property interface types, such as IntegerProperty, and not by the Simple*
        // classes. The double-brace HashMap is wrapped so the table cannot be changed later.
        put(StringProperty.class, STRING);
        put(IntegerProperty.class, INTEGER);
        put(LongProperty.class, LONG);
        put(DoubleProperty.class, DOUBLE);
        put(FloatProperty.class, FLOAT);
        put(BooleanProperty.class, BOOLEAN);
    }});

    /** 对象属性转换器 */
    public static final Map<Class<?>, ObjectPropertyConverter<?>> OBJECT_CONVERTER_MAP = new HashMap<>();

    /**
     * 覆写配置文件
     *
     * @param path  配置文件路径
     * @param clazz 数据类型
     * @param <T>   数据类型
     * @return 配置加载器
     * @see #build(String, String, Class)
     */
    public static <T> ConfigLoader<T> build(String path, Class<T> clazz) {
        // Reads from and writes back to the same path.
        return build(path, path, clazz);
    }

    /**
     * 创建配置
     *
     * @param srcPath  配置文件路径
     * @param distPath 目标配置文件路径
     * @param clazz    数据类型
     * @param <T>      数据类型
     * @return 配置加载器
     */
    public static <T> ConfigLoader<T> build(String srcPath, String distPath, Class<T> clazz) {
        // The converters are added right after construction, so the returned loader already knows
        // every FX type registered below.
        ConfigLoader<T> loader = new ConfigLoader<>(srcPath, distPath, clazz);
        addAllFXConverter(loader);
        return loader;
    }

    /**
     * 添加所有 FX 类型转换器
     *
     * @param loader 配置加载器
     */
    public static void addAllFXConverter(ConfigLoader<?> loader) {
        // Registers the six simple property converters under their interface keys.
        for (Map.Entry<Class<?>, PropertyConverter<?, ?>> item : DEFAULT_CONVERTER_MAP.entrySet()) {
            loader.addConverter(item.getKey(), item.getValue());
        }

        // These three are keyed by raw interface class. COLOR, PAINT and BG_FILL are not added by
        // this method, so a loader gets them only if they are added separately.
        loader.addConverter(ObjectProperty.class, OBJECT);
        loader.addConverter(ObservableSet.class, OBS_SET);
        loader.addConverter(ObservableList.class, OBS_LIST);
    }
}
