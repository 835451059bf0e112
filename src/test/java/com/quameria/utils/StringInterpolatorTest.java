/*
 * Tests StringInterpolator. It covers filling placeholders for each template style, walking the
 * fields of the first value by dotted keys, chaining named filters left to right, and handling
 * null or missing values with and without nullable mode.
 */
package com.quameria.utils;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class StringInterpolatorTest {

    /**
     * city is declared in the superclass, so resolving user.city must also search inherited
     * fields.
     */
    static class Person {
        private final String city = "Paris";
    }

    static class User extends Person {
        private final String name;
        /**
         * Gives a second level for user.friend.name; it is null where a test needs a null step.
         */
        private final User friend;

        User(String name, User friend) {
            this.name = name;
            this.friend = friend;
        }
    }

    @Test
    void injectFillsPlaceholdersOfItsTemplate() {
        StringInterpolator dollar = StringInterpolator.createDollarInterpolator();
        // Names are trimmed; '$' and '\' in values stay literal.
        assertEquals("Hi Ann, 3 new, cost $1 \\n", dollar.inject("Hi ${name}, ${ count } new, cost ${cost}",
                Map.of("name", "Ann", "count", 3, "cost", "$1 \\n")));
        // Only the interpolator's own template is filled.
        assertEquals("Hi {name}", dollar.inject("Hi {name}", Map.of("name", "Ann")));
        // The simple interpolator fills the {name} form that the dollar one left alone.
        assertEquals("Hi Ann", StringInterpolator.createSimpleInterpolator().inject("Hi {name}", Map.of("name", "Ann")));
        // No args: the template comes back untouched.
        assertEquals("Hi ${name}", dollar.inject("Hi ${name}", Map.of()));
        // A null template gives null.
        assertNull(dollar.inject(null, Map.of("name", "Ann")));
    }

    @Test
    void dottedKeysWalkFieldsOfTheFirstValue() {
        StringInterpolator si = StringInterpolator.createDollarInterpolator();
        Map<String, Object> args = new HashMap<>();
        args.put("user", new User("Ann", new User("Bob", null)));
        // A flat entry under the dotted key itself is ignored.
        args.put("user.name", "flat");
        // Ann comes from the User object's field, not from the flat "user.name" entry.
        assertEquals("Ann from Paris, friend Bob",
                si.inject("${user.name} from ${user.city}, friend ${user.friend.name}", args));
    }

    @Test
    void filtersRunLeftToRightAndUnknownOnesFail() {
        StringInterpolator si = StringInterpolator.createDollarInterpolator();
        Map<String, Object> args = Map.of("name", "ann", "n", 42);
        // With no filter registered, filter names are ignored.
        assertEquals("ann", si.inject("${name | upper}", args));
        si.putFilter("upper", String::toUpperCase);
        si.putFilter("wrap", v -> "<" + v + ">");
        si.putFilter("rev", v -> new StringBuilder(v).reverse().toString());
        // name through upper and wrap gives <ANN>; name through wrap and rev gives >nna<; 42
        // becomes the text "42", reversed to 24 and wrapped to <24>.
        assertEquals("<ANN> >nna< <24>", si.inject("${name | upper | wrap} ${name|wrap|rev} ${n | rev | wrap}", args));
        // Once any filter is registered, an unknown filter name throws.
        assertThrows(IllegalArgumentException.class, () -> si.inject("${name | nope}", args));
        si.removeFilter("upper");
        // A removed filter then counts as unknown, since other filters are still registered.
        assertThrows(IllegalArgumentException.class, () -> si.inject("${name | upper}", args));
    }

    @Test
    void missingValuesFailUnlessNullable() {
        StringInterpolator si = StringInterpolator.createDollarInterpolator();
        si.putFilter("wrap", v -> "<" + v + ">");
        Map<String, Object> args = new HashMap<>();
        args.put("nil", null);
        args.put("user", new User("Ann", null));
        String template = "[${nil | wrap}][${absent}][${user.friend.name}][${user.nofield}]${user.name}";
        NullPointerException e = assertThrows(NullPointerException.class, () -> si.inject("${user.friend.name}", args));
        // The message names the full dotted key that failed.
        assertEquals("not found user.friend.name value", e.getMessage());
        assertThrows(NullPointerException.class, () -> si.inject("${absent}", args));
        // Nullable: every missing value, filtered or reached through a null step, becomes "".
        si.setNullable(true);
        // Null nil is not passed to wrap, absent has no entry, friend is null, and nofield is no
        // field; each becomes empty while user.name still resolves.
        assertEquals("[][][][]Ann", si.inject(template, args));
    }
}
