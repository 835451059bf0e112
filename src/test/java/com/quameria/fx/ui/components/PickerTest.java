/*
 * Shows a TimePicker and then a DateTimePicker, each on its own stage. Each test sets a value in
 * code and checks the text field, then opens the picker's popup and presses its "now" button. The
 * button is found by its localized text across all showing popup windows, because popups are
 * separate windows outside the stage's scene. The date-time test also clears the value with the
 * field's clear button and checks that both the picker and its DatePicker become null.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.utils.Time;

import java.time.LocalDateTime;

import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.StackPane;
import javafx.stage.PopupWindow;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PickerTest extends FxTest {

    /**
     * Wraps the node in a StackPane on a 400 by 300 scene; it creates a Stage, so it is only
     * called through fx on the FX thread.
     */
    private static Stage show(Parent node) {
        Stage stage = new Stage();
        stage.setScene(new Scene(new StackPane(node), 400, 300));
        stage.show();
        return stage;
    }

    /** The button with the key's text in a shown popup. */
    private static Button popupButton(String key) {
        // Searches every showing PopupWindow, since a picker's popup is a window of its own;
        // matching the localized text keeps the test valid under any UI language, and orElseThrow
        // fails the test when no popup shows the button.
        return Window.getWindows().stream()
            .filter(w -> w instanceof PopupWindow && w.isShowing())
            .flatMap(w -> w.getScene().getRoot().lookupAll(".button").stream())
            .map(Button.class::cast)
            .filter(b -> TimiFXUI.MULTILINGUAL.text(key).equals(b.getText()))
            .findFirst().orElseThrow();
    }

    @Test
    void timePickerSetReadBackAndNow() throws Exception {
        TimePicker picker = fx(TimePicker::new);
        Stage stage = fx(() -> show(picker));
        waitFx(200);
        try {
            fxRun(() -> {
                TextField text = (TextField) picker.lookup(".text-field");
                // A new TimePicker starts at zero.
                assertEquals("00:00:00", text.getText());
                // 3,723,000 ms is 1 h + 2 min + 3 s, shown as "01:02:03"; getValue returns the
                // same milliseconds.
                picker.setValue(3723000);
                assertEquals("01:02:03", text.getText());
                assertEquals(3723000, picker.getValue());
                ((Button) picker.lookup(".icon-button")).fire();
            });
            // The icon button fired above opens the popup; the pause lets it show before
            // popupButton searches the windows.
            waitFx(200);
            fxRun(() -> {
                popupButton("now").fire();
                // The time picker holds a time of day, so "now" is compared with the current time
                // less the start of today, allowing 2 s of drift.
                long now = Time.now() - Time.today();
                assertTrue(Math.abs(now - picker.getValue()) < 2000, "value " + picker.getValue());
            });
        } finally {
            fxRun(stage::hide);
        }
    }

    @Test
    void dateTimePickerSetReadBackNowAndClear() throws Exception {
        DateTimePicker picker = fx(DateTimePicker::new);
        Stage stage = fx(() -> show(picker));
        waitFx(200);
        try {
            // The expected timestamp is computed once, off the FX thread, and reused in the lambda
            // below.
            long time = Time.fromLocalDateTime(LocalDateTime.of(2024, 5, 17, 13, 45, 30));
            fxRun(() -> {
                // A new DateTimePicker has no value.
                assertNull(picker.getValue());
                picker.setValue(time);
                assertEquals(time, picker.getValue());
                // The DatePicker's editor shows the full date and time as "yyyy-MM-dd HH:mm:ss".
                assertEquals("2024-05-17 13:45:30", picker.getDatePicker().getEditor().getText());
                picker.getDatePicker().show();
            });
            // The pause lets the date popup show before its "now_tick" button is searched for.
            waitFx(300);
            fxRun(() -> {
                popupButton("now_tick").fire();
                // This button sets a full timestamp, so it is compared with Time.now directly.
                assertTrue(Math.abs(Time.now() - picker.getValue()) < 2000, "value " + picker.getValue());
                // The clear button on the field, shown while a date is set.
                Button clear = (Button) picker.lookup(".border-all");
                // The clear button is visible only while a value is set; firing it nulls both
                // values and hides the button.
                assertTrue(clear.isVisible());
                clear.fire();
                assertNull(picker.getValue());
                assertNull(picker.getDatePicker().getValue());
                assertFalse(clear.isVisible());
            });
        } finally {
            fxRun(stage::hide);
        }
    }
}
