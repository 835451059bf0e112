package com.quameria.utils;

import com.quameria.java.TimiJava;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * 集合拓展方法
 */
public class Collect {

    /**
     * 移除指定元素
     * <p>
     * 注意：原数组或指定元素为空时直接返回 {@code container}
     *
     * @param container 原数组
     * @param items     指定从 {@code container} 中移除的元素
     * @return 移除指定元素后的新数组
     */
    @SuppressWarnings("unchecked")
    public static <T> T[] arrayRemove(T[] container, T... items) {
        if (container == null) {
            return null;
        }
        // An empty container or empty items returns the same array instance, not a copy, so
        // callers must not assume the result is independent of the input.
        if (TimiJava.isEmpty(container) || TimiJava.isEmpty(items)) {
            return container;
        }
        // Each item holds a removal budget, so duplicates in items remove that many matching
        // elements. The earliest occurrences are removed first, so removing {a, a} from [a, b, a,
        // a] leaves [b, a].
        Map<T, Integer> occurrences = new HashMap<>(container.length);
        for (T v : items) {
            occurrences.merge(v, 1, Integer::sum);
        }
        BitSet toRemove = new BitSet();
        for (int i = 0; i < container.length; i++) {
            T key = container[i];
            Integer count = occurrences.get(key);
            if (count != null) {
                occurrences.put(key, count - 1);
                // The key leaves the map once its budget is used up, so later equal elements in
                // the container are kept.
                if (occurrences.get(key) == 0) {
                    occurrences.remove(key);
                }
                toRemove.set(i);
            }
        }
        int srcLength = container.length;
        int removals = toRemove.cardinality();
        // The result is built with the runtime component type of container, not of T, so a
        // String[] passed as Object[] still comes back as a String[].
        T[] result = (T[]) Array.newInstance(container.getClass().getComponentType(), srcLength - removals);
        int srcIndex = 0;
        int destIndex = 0;
        // Each pass copies the run of kept elements between srcIndex and the next removed index,
        // then jumps srcIndex past the whole run of removed indices. Example: length 6 with bits
        // 1,2 set copies [0,1) and moves srcIndex to 3.
        for (int set; (set = toRemove.nextSetBit(srcIndex)) != -1; srcIndex = toRemove.nextClearBit(set)) {
            int count = set - srcIndex;
            if (count > 0) {
                System.arraycopy(container, srcIndex, result, destIndex, count);
                destIndex += count;
            }
        }
        // This copies the tail after the last removed run; it also covers the case where nothing
        // matched, so the result is then a full copy.
        int count = srcLength - srcIndex;
        if (count > 0) {
            System.arraycopy(container, srcIndex, result, destIndex, count);
        }
        return result;
    }


    /**
     * 获取 Map 所有键组成的集合
     *
     * @param map Map
     * @return 返回键组成的集合
     */
    public static <K, V> List<K> mapKeys(Map<K, V> map) {
        // Callers must handle a null result here rather than an empty list.
        if (map == null || map.isEmpty()) {
            return null;
        }
        return new ArrayList<>(map.keySet());
    }

    /**
     * Map 随机排序
     */
    public static <K, V> Map<K, V> randomMap(Map<K, V> map, int limit) {
        Map<K, V> result = new LinkedHashMap<>();
        List<K> list = Collect.mapKeys(map);
        if (list == null) {
            return result;
        }
        Collections.shuffle(list);
        int size = list.size();
        // A limit of zero or below gives an empty map. The loop still walks the whole list after
        // the limit is reached.
        for (int i = 0; i < size; i++) {
            if (result.size() < limit) {
                result.put(list.get(i), map.get(list.get(i)));
            }
        }
        return result;
    }

    /**
     * Map 排序
     */
    public static <K, V> Map<K, V> sortMap(Map<K, V> map, Comparator<K> comparator) {
        if (map == null) {
            return null;
        }
        // An empty input returns the same instance rather than a TreeMap, so the result is only
        // sorted-typed when the map has entries.
        if (map.isEmpty()) {
            return map;
        }
        // With a TreeMap, keys the comparator treats as equal collapse into one entry. Number keys
        // 1 and 1.0 both compare as 1.0, so only one survives.
        Map<K, V> r = new TreeMap<>(comparator);
        r.putAll(map);
        return r;
    }

    /**
     * 值从小到大排序
     *
     * @param map 原 Map
     * @return 排序后的新 Map
     */
    public static <K> LinkedHashMap<K, Number> sortMapByNumberValueASC(Map<K, Number> map) {
        return sortMapByNumberValue(map, true);
    }

    /**
     * 值从大到小排序
     *
     * @param map 原 Map
     * @return 排序后的新 Map
     */
    public static <K> LinkedHashMap<K, Number> sortMapByNumberValueDESC(Map<K, Number> map) {
        return sortMapByNumberValue(map, false);
    }

    /**
     * 值排序
     *
     * @param map   原 Map
     * @param isASC 是否升序
     * @return 排序后的新 Map
     */
    public static <K> LinkedHashMap<K, Number> sortMapByNumberValue(Map<K, Number> map, boolean isASC) {
        return sortMapByValue(map, (o1, o2) -> {
            if (isASC) {
                // Values are compared as doubles, so long values above 2^53 can tie when they
                // differ.
                return Double.compare(o1.getValue().doubleValue(), o2.getValue().doubleValue());
            } else {
                return Double.compare(o2.getValue().doubleValue(), o1.getValue().doubleValue());
            }
        });
    }

    /**
     * 根据 Map 的值排序
     *
     * @param map        原 Map
     * @param comparator 比较器
     * @return 排序后的新 Map
     */
    public static <K, V> LinkedHashMap<K, V> sortMapByValue(Map<K, V> map, Comparator<Map.Entry<K, V>> comparator) {
        List<Map.Entry<K, V>> list = new ArrayList<>(map.entrySet());
        // 排序
        list.sort(comparator);
        // 赋值
        LinkedHashMap<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * String key 排序
     */
    public static <V> Map<String, V> sortMapByStringKeyASC(Map<String, V> map) {
        return sortMap(map, String::compareTo);
    }

    /**
     * Number key 排序
     */
    public static <V> Map<Number, V> sortMapByNumberKeyASC(Map<Number, V> map) {
        return sortMap(map, Comparator.comparingDouble(Number::doubleValue));
    }

    /**
     * Number key 排序（倒序）
     */
    public static <V> Map<Number, V> sortMapByNumberKeyDESC(Map<Number, V> map) {
        return sortMap(map, Comparator.comparingDouble(Number::doubleValue).reversed());
    }

    /**
     * 根据 Key 删除
     *
     * @param map 原 Map
     * @param key Key
     * @param <K> Map key 泛型
     * @param <V> Map value 泛型
     * @return 返回被删除的 vale 值
     */
    public static <K, V> V removeByKey(Map<K, V> map, K key) {
        // This scans the keys linearly and uses equals from the given key, so a null key throws
        // NullPointerException before any removal.
        Iterator<K> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            K k = iterator.next();
            if (key.equals(k)) {
                V v = map.get(k);
                iterator.remove();
                return v;
            }
        }
        return null;
    }

    /**
     * 根据多个 Key 删除
     *
     * @param map  原 Map
     * @param keys Key（允许重复）
     * @param <K>  Map key 泛型
     * @param <V>  Map value 泛型
     * @return 返回被删除的 value 值
     */
    @SafeVarargs
    public static <K, V> List<V> removeByKeys(Map<K, V> map, K... keys) {
        // Set.copyOf drops duplicates, and List.of throws NullPointerException if any key is null.
        Set<K> keysToRemove = Set.copyOf(List.of(keys));
        List<V> removes = new ArrayList<>();
        Iterator<K> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            K k = iterator.next();
            if (keysToRemove.contains(k)) {
                removes.add(map.get(k));
                iterator.remove();
            }
        }
        return removes;
    }

    /**
     * 根据 Value 删除
     *
     * @param map   原 Map
     * @param value Value
     * @param <K>   Map key 泛型
     * @param <V>   Map value 泛型
     * @return 返回被删除的 key
     */
    public static <K, V> K removeByValue(Map<K, V> map, V value) {
        // This removes only the first match in iteration order.
        Iterator<K> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            K k = iterator.next();
            if (Objects.equals(map.get(k), value)) {
                iterator.remove();
                return k;
            }
        }
        return null;
    }

    /**
     * 根据多个 value 删除
     *
     * @param map    原 Map
     * @param values Value（允许重复）
     * @param <K>    Map key 泛型
     * @param <V>    Map value 泛型
     * @return 返回被删除的 key
     */
    @SafeVarargs
    public static <K, V> List<K> removeByValues(Map<K, V> map, V... values) {
        // Duplicates collapse into one lookup. Every entry whose value is in the set is removed,
        // not just one entry per given value.
        Set<V> valuesToRemove = new HashSet<>(List.of(values));
        List<K> removes = new ArrayList<>();
        Iterator<K> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            K k = iterator.next();
            if (valuesToRemove.contains(map.get(k))) {
                iterator.remove();
                removes.add(k);
            }
        }
        return removes;
    }

    /**
     * 深拷贝
     *
     * @param list 原对象
     * @return 深拷贝
     * @throws Exception 转换异常
     */
    public static <T> List<T> deepCopyList(List<T> list) throws Exception {
        // The list and every element must be Serializable, or writeObject throws. The streams are
        // closed only on success.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(list);

        ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
        ObjectInputStream in = new ObjectInputStream(bais);
        List<T> result = (List<T>) in.readObject();

        in.close();
        bais.close();
        oos.close();
        baos.close();

        return result;
    }
}
