package com.quameria.java;

import java.util.Collection;
import java.util.Map;

/**
 * Java 基础拓展方法
 */
public class TimiJava {

    /**
     * 字符串是否为空
     *
     * @param string 字符串
     * @return true 为 null 或空字符串
     */
    public static boolean isEmpty(String string) {
        // A string of only spaces is not empty.
        return string == null || string.isEmpty();
    }

    /**
     * 集合是否为空
     *
     * @param collection 集合
     * @return true 为 null 或无元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Map 是否为空
     *
     * @param map Map
     * @return true 为 null 或无键值
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 数组是否为空
     *
     * @param array 数组
     * @return true 为 null 或长度为 0
     */
    public static boolean isEmpty(Object[] array) {
        // An array holding only null elements still counts as non-empty.
        return array == null || array.length == 0;
    }

    /**
     * 字符串是否非空
     *
     * @param string 字符串
     * @return true 为非 null 且非空字符串
     */
    public static boolean isNotEmpty(String string) {
        return !isEmpty(string);
    }

    /**
     * 集合是否非空
     *
     * @param collection 集合
     * @return true 为非 null 且有元素
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * Map 是否非空
     *
     * @param map Map
     * @return true 为非 null 且有键值
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
