package com.quameria.java.ref;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 反射
 */
public class Ref {

    /**
     * 获取对象字段值，字段可声明在对象类或其任意父类中，无视访问修饰符
     *
     * @param object 对象
     * @param name   字段名
     * @param type   值类型
     * @param <T>    值类型
     * @return 字段值，类及父类均未声明该字段时返回 null
     * @throws IllegalAccessException 字段不可访问
     */
    public static <T> T getFieldValue(Object object, String name, Class<T> type) throws IllegalAccessException {
        // The nearest declaration wins, so a subclass field hides a superclass field of the same
        // name.
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                // A field in a module that is not opened can make setAccessible throw.
                field.setAccessible(true);
                // Throws ClassCastException when the value is not of type; a null value returns
                // null, as a missing field does.
                return type.cast(field.get(object));
            } catch (NoSuchFieldException ignored) {
                // 继续查找父类
            }
        }
        // Reached only when no class in the chain declares the field.
        return null;
    }

    /**
     * 获取对象在指定类中声明的字段值，无视访问修饰符
     *
     * @param object 对象
     * @param clazz  声明该字段的类
     * @param name   字段名
     * @param type   值类型
     * @param <T>    值类型
     * @return 字段值
     * @throws NoSuchFieldException   该类未声明此字段
     * @throws IllegalAccessException 字段不可访问
     */
    public static <T> T getClassFieldValue(Object object, Class<?> clazz, String name, Class<T> type) throws NoSuchFieldException, IllegalAccessException {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return type.cast(field.get(object));
    }

    /**
     * 获取类或其父类中声明的方法，无视访问修饰符（调用前需自行 setAccessible）
     *
     * @param clazz          类
     * @param name           方法名
     * @param parameterTypes 参数类型
     * @return 方法，类及父类均未声明该方法时返回 null
     */
    public static Method getMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                // Parameter types must match exactly; an override in a subclass is found before
                // the superclass method.
                return c.getDeclaredMethod(name, parameterTypes);
            } catch (NoSuchMethodException ignored) {
                // 继续查找父类
            }
        }
        return null;
    }

    /**
     * 列出类及其所有父类声明的字段
     *
     * @param clazz 类
     * @return 字段列表，子类字段在前
     */
    public static List<Field> listAllFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            // Includes static and private fields; interface fields are not listed.
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
        }
        return fields;
    }

    /**
     * 将名称转为枚举常量
     *
     * @param type 枚举类
     * @param name 常量名
     * @param <T>  枚举类型
     * @return 枚举常量，名称为 null 时返回 null
     * @throws IllegalArgumentException 无此名称的常量或类型不是枚举
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> T toType(Class<T> type, String name) {
        if (name == null) {
            return null;
        }
        // The raw cast is needed because T is not bound to Enum; the name must match the constant
        // exactly, case included.
        return (T) Enum.valueOf((Class) type, name);
    }
}
