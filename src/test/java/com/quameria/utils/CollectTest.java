/*
 * Checks how Collect removes items from arrays, sorts maps by Number values and samples map
 * entries at random.
 */
package com.quameria.utils;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class CollectTest {

    @Test
    void arrayRemoveSpendsEachItemsBudgetOnTheEarliestMatches() {
        String[] source = {"a", "b", "a", "a"};
        // Each item removes one match, the earliest first: two "a" items remove the "a"s at
        // indexes 0 and 2 and keep the last one. The source array stays unchanged.
        assertArrayEquals(new String[] {"b", "a"}, Collect.arrayRemove(source, "a", "a"));
        assertArrayEquals(new String[] {"a", "b", "a", "a"}, source);
        // A run of removed elements, a kept one after the budget is spent, a tail and an unmatched item.
        Object[] mixed = Collect.arrayRemove((Object[]) new String[] {"b", "a", "a", "c", "a", "d"}, "a", "a", "c", "x");
        // From b a a c a d, the two "a" items remove indexes 1 and 2, "c" removes index 3 and "x"
        // matches nothing, leaving b a d.
        assertArrayEquals(new String[] {"b", "a", "d"}, mixed);
        // The result keeps the runtime component type String even though it was passed as
        // Object[].
        assertSame(String[].class, mixed.getClass());
        // Nothing matched: a copy; no items: the same array.
        String[] none = Collect.arrayRemove(source, "x");
        assertNotSame(source, none);
        assertArrayEquals(source, none);
        assertSame(source, Collect.arrayRemove(source));
        assertNull(Collect.arrayRemove((String[]) null, "a"));
    }

    @Test
    void sortMapByNumberValueOrdersEntries() {
        Map<String, Number> map = Map.of("a", 2, "b", 0.5, "c", 10L, "d", -1f);
        // Mixed Number types are compared by numeric value: 10, 2, 0.5, -1.
        assertEquals(List.of("c", "a", "b", "d"), new ArrayList<>(Collect.sortMapByNumberValueDESC(map).keySet()));
        assertEquals(List.of("d", "b", "a", "c"), new ArrayList<>(Collect.sortMapByNumberValueASC(map).keySet()));
        assertEquals(10L, Collect.sortMapByNumberValueDESC(map).get("c"));
    }

    @Test
    void randomMapPicksUpToLimitEntriesAtRandom() {
        Map<Integer, Integer> map = Map.of(0, 0, 100, 1, 200, 2, 300, 3, 400, 4, 500, 5);
        Set<Integer> seen = new HashSet<>();
        // Each draw of 2 from 6 leaves out a given key with chance 10/15, so the chance that some
        // key is never seen in 200 draws is about 6·(2/3)^200.
        for (int i = 0; i < 200; i++) {
            Map<Integer, Integer> picked = Collect.randomMap(map, 2);
            assertEquals(2, picked.size());
            seen.addAll(picked.keySet());
        }
        assertEquals(map.keySet(), seen);
    }
}
