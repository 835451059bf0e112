/*
 * Checks the ObservableUtils bindings that follow list size, and checks that onChange and the two
 * single-value listener types each get the expected value. Plain properties and lists are used, so
 * the JavaFX toolkit is not started.
 */
package com.quameria.fx;

import com.quameria.fx.listener.NewValueListener;
import com.quameria.fx.listener.OldValueListener;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ObservableUtilsTest {

    @Test
    void listBindingsFollowSize() {
        ObservableList<String> list = FXCollections.observableArrayList();
        BooleanBinding once = ObservableUtils.onlyOnceInList(list);
        BooleanBinding multi = ObservableUtils.multiInList(list);
        // An empty list gives false.
        assertFalse(once.get());
        list.add("a");
        assertTrue(once.get());
        assertFalse(multi.get());
        list.add("b");
        // With two elements, once turns false again, so it is true only at size one, while multi
        // needs more than one element.
        assertFalse(once.get());
        assertTrue(multi.get());
    }

    @Test
    void valueListenersGetTheirValue() {
        SimpleStringProperty property = new SimpleStringProperty("a");
        List<String> seen = new ArrayList<>();
        ObservableUtils.onChange(property, n -> seen.add("change " + n));
        property.addListener((NewValueListener<String>) n -> seen.add("new " + n));
        property.addListener((OldValueListener<String>) o -> seen.add("old " + o));
        property.set("b");
        // Listeners fire in the order they were added. The old-value listener gets the previous
        // value a, and the other two get the new value b.
        assertEquals(List.of("change b", "new b", "old a"), seen);
    }
}
