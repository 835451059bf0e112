/*
 * Tests Text's similarity ratios and its name conversion between camel case and underscore forms.
 */
package com.quameria.utils;

import com.quameria.io.IOSpeedService;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class TextTest {

    @Test
    void similarityRatioListIsSortedDescending() {
        LinkedHashMap<String, Number> ratios = Text.similarityRatioList(List.of("banana", "Apply", "apple"), "APPLE");
        assertEquals(List.of("apple", "Apply", "banana"), new ArrayList<>(ratios.keySet()));
        // "apple" equals "APPLE" when case is ignored; "Apply" differs in one of five letters,
        // giving 4/5 = 0.8.
        assertEquals(1f, ratios.get("apple").floatValue());
        assertEquals(0.8f, ratios.get("Apply").floatValue(), 1e-6);
        // Case-sensitive: lower case letters all differ from "APPLE".
        LinkedHashMap<String, Number> strict = Text.similarityRatioList(List.of("apple", "APPLY"), "APPLE", false);
        assertEquals(List.of("APPLY", "apple"), new ArrayList<>(strict.keySet()));
        assertEquals(0f, strict.get("apple").floatValue());
        // a and A match when case is ignored, but [ and { do not, so 2 of 3 positions match.
        assertEquals(2 / 3f, Text.similarityRatio("a[c", "A{c"), 1e-6);
        // The ratio is taken over the longer length: 2 matching out of 4.
        assertEquals(0.5f, Text.similarityRatio("abcd", "ab"), 1e-6);
        assertEquals(1f, Text.similarityRatio("", ""));
        // An empty string against a non-empty one gives 0.
        assertEquals(0f, Text.similarityRatio("", "ab"));
    }

    @Test
    void namesConvertBetweenCamelCaseAndUnderscore() {
        // Each capital letter becomes an underscore followed by its lower-case form.
        assertEquals("person_name_id", Text.camelCase2underscore("personNameId"));
        assertEquals("string_interpolator", Text.underscoreClassName(StringInterpolator.class));
        // Runs of underscores are one separator; a leading one capitalises, a trailing one is dropped.
        assertEquals("personNameId", Text.underscore2camelCase("person__name_id_"));
        assertEquals("Name", Text.underscore2camelCase("_name"));
        assertNull(Text.underscore2camelCase(null));
        // Bean names of TimiInject.
        assertEquals("iOSpeedService", Text.camelCaseClassName(IOSpeedService.class));
    }
}
