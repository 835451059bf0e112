/*
 * Loads a YAML file into either a typed bean or the raw parsed maps, lists and scalars, and writes
 * the held value back to the same file. The constructor copies a bundled default to disk when the
 * target file is missing, then builds two parsers. load reads only through the untyped rawYaml,
 * and for a bean class it fills fields by reflection, matching each field by its name or its
 * snake_case form. dump walks the held value the other way, producing maps keyed by snake_case
 * names before yaml writes them. Converters registered by field type act in both directions, so
 * they must be added before load or dump.
 */
package com.quameria.config;

import com.quameria.io.IO;
import com.quameria.io.IOSize;
import com.quameria.java.bean.timi.TimiCode;
import com.quameria.java.bean.timi.TimiException;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.Constructor;
import org.yaml.snakeyaml.representer.Representer;

/**
 * YAML 配置加载器
 * <p>
 * 支持将 YAML 配置文件加载到指定对象对象。
 *
 * <h2>数据访问模式</h2>
 * <b>Bean 模式</b>：通过 getter/setter 访问 this.value 字段，由 SnakeYAML 负责序列化。<br>
 * <b>Map 模式</b>：使用 {@code T = Object} 接收 YAML 配置文件原始解析值，实现动态访问外部配置，{@code clazz = null} 时等价于此模式。<br>
 *
 * @param <T> 配置值绑定类型
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class ConfigLoader<T> {

    // Disk file at distPath; load reads it and dump overwrites it.
    private final File file;
    // Used here only by dump; its ConfigRepresenter and dumper options decide the written layout.
    private final Yaml yaml;
    // Always untyped, so load always starts from plain Maps, Lists and scalars whatever clazz is.
    private final Yaml rawYaml;
    private final Class<T> clazz;
    // Keyed by the exact declared field type: lookups use field.getType(), so a converter for a
    // supertype is not found for a subtype field, and registering the same type twice keeps only
    // the last converter.
    private final Map<Class<?>, BaseConverter<?, ?>> converters = new HashMap<>();

    /**
     * 配置值对象
     * <p>
     * Bean 模式：通过 getter/setter 访问。<br>
     * Map 模式：通过 Map API（get/put/containsKey 等）访问。<br>
     */
    private T value;

    // The bundled resource path and the disk path are the same string.
    public ConfigLoader(String path, Class<T> clazz) {
        this(path, path, clazz);
    }

    /**
     * 创建 YAML 配置器
     *
     * @param srcPath 配置文件路径（jar 包内）
     * @param distPath 实际读取配置文件路径
     * @param clazz 配置值类型，null 或 Object 表示 Map 模式
     */
    public ConfigLoader(String srcPath, String distPath, Class<T> clazz) {
        this.file = new File(distPath);
        this.clazz = clazz;
        // A default is copied only when the file is absent, so an existing file, even an empty
        // one, is never replaced.
        if (!file.exists()) {
            try {
                IO.resourceToDisk(getClass(), srcPath, distPath);
            } catch (Exception e) {
                throw new TimiException(TimiCode.ERROR, "load default config error", e);
            }
        }
        // Parsing limits: recursive keys are rejected, collection aliases are capped at 50, and
        // input is capped at ten times IOSize.MB code points; a file breaking them fails inside
        // load and is wrapped there.
        LoaderOptions loaderOptions = new LoaderOptions();
        loaderOptions.setAllowRecursiveKeys(false);  // 禁止递归键
        loaderOptions.setMaxAliasesForCollections(50);
        loaderOptions.setCodePointLimit(10 * (int) IOSize.MB); // YAML 代码点数上限
        // Output is block style with 4-space indents, and list dashes are indented by 4 and
        // counted inside that indent.
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setIndent(4);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setIndicatorIndent(4);
        dumperOptions.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
        dumperOptions.setIndentWithIndicator(true);
        // 自定义 Representer
        Representer representer = new ConfigRepresenter(dumperOptions);
        Constructor constructor;
        // Object is handled exactly like null, selecting Map mode.
        if (clazz != null && !clazz.equals(Object.class)) {
            // Bean 模式：使用类型化构造器
            constructor = new Constructor(clazz, loaderOptions);
        } else {
            // Map 模式：默认构造器
            constructor = new Constructor(loaderOptions);
        }
        this.yaml = new Yaml(constructor, representer, dumperOptions);
        // No representer or dumper options here because this instance only parses.
        this.rawYaml = new Yaml(new Constructor(loaderOptions));
    }

    /**
     * 加载配置文件并解析为目标类型。
     *
     * @return 配置值对象
     */
    public T load() {
        // Any read, parse or reflection failure is rethrown as a TimiException naming the absolute
        // file path.
        try {
            String content = IO.toString(file);
            Object raw = rawYaml.load(content);
            // An empty document sets value to null, so a later dump writes the null document.
            if (raw == null) {
                this.value = null;
                return null;
            }

            // 目标为 null 或 Object：直接使用原始解析结果
            if (clazz == null || clazz.equals(Object.class)) {
                this.value = (T) raw;
                return this.value;
            }

            // 目标是 Bean：经原始 Map -> clazz，并应用转换器
            if (raw instanceof Map<?, ?> rawMap) {
                this.value = mapToBean(rawMap, clazz);
                return this.value;
            }

            // 回退
            this.value = (T) raw;
            return this.value;
        } catch (Exception e) {
            throw new TimiException(TimiCode.ERROR, "load config error: " + file.getAbsolutePath(), e);
        }
    }

    /**
     * 将当前值写回配置文件
     */
    public void dump() {
        try {
            // 我们在转储之前对 Bean 应用字段级转换器
            Object toSerialize = applyConvertersOnDump(value);
            String yamlContent = yaml.dump(toSerialize);
            IO.toFile(file, yamlContent);
        } catch (Exception e) {
            throw new TimiException(TimiCode.ERROR, "dump config error: " + file.getAbsolutePath(), e);
        }
    }

    /**
     * 注册字段转换器
     *
     * @param type 目标字段类型
     * @param converter 字段转换器
     */
    public void addConverter(Class<?> type, BaseConverter<?, ?> converter) {
        converters.put(type, converter);
    }

    private <K> K mapToBean(Map<?, ?> map, Class<K> targetClass) {
        try {
            // Needs a no-argument constructor reachable without setAccessible; any failure,
            // including from nested beans, is wrapped with the class name.
            K instance = targetClass.getDeclaredConstructor().newInstance();
            applyMapToObject(map, instance);
            return instance;
        } catch (Exception e) {
            throw new TimiException(TimiCode.ERROR, "map to bean error: " + targetClass.getName(), e);
        }
    }

    // Walks from the concrete class up to, but not including, Object, so inherited fields are
    // filled too; static fields are skipped.
    private void applyMapToObject(Map<?, ?> map, Object target) throws IllegalAccessException {
        Class<?> currentClass = target.getClass();
        while (currentClass != null && currentClass != Object.class) {
            for (Field field : currentClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object rawValue = resolveMapValue(map, field.getName());
                // A field with no matching key keeps its initializer value, while a key present
                // with a null value still goes through convertFieldValue, so a converter can
                // replace the null.
                if (rawValue == null && !containsFieldKey(map, field.getName())) {
                    continue;
                }
                Object converted = convertFieldValue(field, rawValue);
                field.setAccessible(true);
                field.set(target, converted);
            }
            currentClass = currentClass.getSuperclass();
        }
    }

    // A field named maxSize matches the key maxSize or max_size.
    private boolean containsFieldKey(Map<?, ?> map, String fieldName) {
        return map.containsKey(fieldName) || map.containsKey(toSnakeCase(fieldName));
    }

    // When both the camelCase and snake_case keys exist, the camelCase value wins.
    private Object resolveMapValue(Map<?, ?> map, String fieldName) {
        if (map.containsKey(fieldName)) {
            return map.get(fieldName);
        }
        return map.get(toSnakeCase(fieldName));
    }

    // Precedence is converter, then null, enum, array, nested bean, scalar; the converter is asked
    // even for null, so it decides how a missing value is handled.
    private Object convertFieldValue(Field field, Object rawValue) {
        BaseConverter<?, ?> converter = converters.get(field.getType());
        if (converter != null) {
            return converter.deserialize0(field, rawValue);
        }
        if (rawValue == null) {
            return null;
        }
        Class<?> fieldType = field.getType();
        if (fieldType.isEnum()) {
            return toEnumValue(fieldType, rawValue.toString());
        }
        // Arrays are built only from a YAML sequence; any other raw value goes to the scalar path.
        if (fieldType.isArray() && rawValue instanceof Iterable<?> rawIterable) {
            return toArrayValue(fieldType.getComponentType(), rawIterable);
        }
        if (rawValue instanceof Map<?, ?> rawMap && shouldMapToBean(fieldType)) {
            return mapToBean(rawMap, fieldType);
        }
        return convertScalarValue(fieldType, rawValue);
    }

    // Elements are collected first because an Iterable has no size; Array.set unwraps boxed values
    // when the component type is primitive.
    private Object toArrayValue(Class<?> componentType, Iterable<?> rawIterable) {
        List<Object> values = new ArrayList<>();
        for (Object rawElement : rawIterable) {
            values.add(convertArrayElement(componentType, rawElement));
        }
        Object array = Array.newInstance(componentType, values.size());
        for (int i = 0; i < values.size(); i++) {
            Array.set(array, i, values.get(i));
        }
        return array;
    }

    private Object convertArrayElement(Class<?> componentType, Object rawElement) {
        if (rawElement == null) {
            return null;
        }
        if (componentType.isEnum()) {
            return toEnumValue(componentType, rawElement.toString());
        }
        if (rawElement instanceof Map<?, ?> rawMap && shouldMapToBean(componentType)) {
            return mapToBean(rawMap, componentType);
        }
        return convertScalarValue(componentType, rawElement);
    }

    // Types from java.* packages, interfaces, primitives and enums are not built as beans; a
    // Map-typed field therefore receives the raw map through the isInstance check in
    // convertScalarValue.
    private boolean shouldMapToBean(Class<?> fieldType) {
        if (fieldType.isPrimitive() || fieldType.isEnum()) {
            return false;
        }
        if (fieldType.getName().startsWith("java.")) {
            return false;
        }
        return !fieldType.isInterface();
    }

    // Raw values already of the field type pass through; primitive field types never match
    // isInstance and use the Number or parse branches. Example: a YAML 8080 parsed as Integer into
    // a long field becomes 8080L, and the text "12" into an int field becomes 12.
    private Object convertScalarValue(Class<?> fieldType, Object rawValue) {
        if (fieldType.isInstance(rawValue)) {
            return rawValue;
        }
        String text = rawValue.toString();
        if (fieldType == String.class) {
            return text;
        }
        if (fieldType == int.class || fieldType == Integer.class) {
            return rawValue instanceof Number n ? n.intValue() : Integer.parseInt(text);
        }
        if (fieldType == long.class || fieldType == Long.class) {
            return rawValue instanceof Number n ? n.longValue() : Long.parseLong(text);
        }
        if (fieldType == double.class || fieldType == Double.class) {
            return rawValue instanceof Number n ? n.doubleValue() : Double.parseDouble(text);
        }
        if (fieldType == float.class || fieldType == Float.class) {
            return rawValue instanceof Number n ? n.floatValue() : Float.parseFloat(text);
        }
        if (fieldType == short.class || fieldType == Short.class) {
            return rawValue instanceof Number n ? n.shortValue() : Short.parseShort(text);
        }
        if (fieldType == byte.class || fieldType == Byte.class) {
            return rawValue instanceof Number n ? n.byteValue() : Byte.parseByte(text);
        }
        // Any text other than "true", ignoring case, gives false.
        if (fieldType == boolean.class || fieldType == Boolean.class) {
            return rawValue instanceof Boolean b ? b : Boolean.parseBoolean(text);
        }
        // Only the first character is kept; empty text gives null.
        if (fieldType == char.class || fieldType == Character.class) {
            return text.isEmpty() ? null : text.charAt(0);
        }
        return rawValue;
    }

    // Matches constant names ignoring case, so "debug" finds DEBUG; an unknown name gives null
    // instead of failing.
    private <E extends Enum<E>> E toEnumValue(Class<?> enumType, String value) {
        Class<E> enumClass = (Class<E>) enumType;
        for (E constant : enumClass.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(value)) {
                return constant;
            }
        }
        return null;
    }

    private Object applyConvertersOnDump(Object obj) {
        // The root is passed with no field, so converters never apply to the top-level value
        // itself.
        return toYamlValue(null, obj);
    }

    // Converters apply only to bean fields; array, list and map elements recurse with a null
    // field. Enums become their names, arrays and Iterables become ArrayLists, and maps keep their
    // keys and order in a LinkedHashMap.
    private Object toYamlValue(Field field, Object value) {
        if (field != null) {
            BaseConverter<?, ?> converter = converters.get(field.getType());
            if (converter != null) {
                return converter.serialize0(field, value);
            }
        }
        if (value == null) {
            return null;
        }
        Class<?> valueType = value.getClass();
        if (valueType.isEnum()) {
            return ((Enum) value).name();
        }
        if (isScalarType(valueType)) {
            return value;
        }
        if (valueType.isArray()) {
            int length = Array.getLength(value);
            List<Object> result = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                result.add(toYamlValue(null, Array.get(value, i)));
            }
            return result;
        }
        if (value instanceof Iterable<?> iterable) {
            List<Object> result = new ArrayList<>();
            for (Object item : iterable) {
                result.add(toYamlValue(null, item));
            }
            return result;
        }
        if (value instanceof Map<?, ?> mapValue) {
            Map<Object, Object> result = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : mapValue.entrySet()) {
                result.put(entry.getKey(), toYamlValue(null, entry.getValue()));
            }
            return result;
        }
        // Non-bean types such as java.* classes and interfaces are handed to SnakeYAML unchanged.
        if (!shouldMapToBean(valueType)) {
            return value;
        }
        try {
            Map<String, Object> result = new LinkedHashMap<>();
            Class<?> currentClass = valueType;
            // Subclass fields are written first, so a superclass field with the same snake_case
            // name overwrites the entry.
            while (currentClass != null && currentClass != Object.class) {
                for (Field declaredField : currentClass.getDeclaredFields()) {
                    if (Modifier.isStatic(declaredField.getModifiers())) {
                        continue;
                    }
                    declaredField.setAccessible(true);
                    Object fieldValue = toYamlValue(declaredField, declaredField.get(value));
                    // Null field values are omitted, so reloading leaves those fields at their
                    // initializers.
                    if (fieldValue != null) {
                        result.put(toSnakeCase(declaredField.getName()), fieldValue);
                    }
                }
                currentClass = currentClass.getSuperclass();
            }
            return result;
        } catch (Exception e) {
            throw new TimiException(TimiCode.ERROR, "converter error on dump", e);
        }
    }

    // Boxed values of primitive fields reach here, so the Number, Boolean and Character checks are
    // the ones that match.
    private boolean isScalarType(Class<?> type) {
        return type.isPrimitive()
                || type == String.class
                || Number.class.isAssignableFrom(type)
                || type == Boolean.class
                || type == Character.class;
    }

    // Each uppercase letter becomes an underscore plus its lowercase form, except at index 0,
    // where there is no underscore: "maxPoolSize" gives "max_pool_size" and "URL" gives "u_r_l".
    private String toSnakeCase(String fieldName) {
        StringBuilder builder = new StringBuilder(fieldName.length() + 4);
        for (int i = 0; i < fieldName.length(); i++) {
            char current = fieldName.charAt(i);
            if (Character.isUpperCase(current)) {
                if (i != 0) {
                    builder.append('_');
                }
                builder.append(Character.toLowerCase(current));
            } else {
                builder.append(current);
            }
        }
        return builder.toString();
    }

}
