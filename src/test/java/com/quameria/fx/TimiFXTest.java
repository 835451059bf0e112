/*
 * Tests the static helpers in TimiFX: converting a colour to a hex string and back, scaling the
 * numbers in an SVG path, placing a window relative to its owner, switching style classes from a
 * boolean, and scrolling and scroll-end events on a list. The UI tests build stages and controls
 * through the inherited fx, fxRun and waitFx helpers. Each test that shows a stage hides it before
 * its last assertion, so a failing assertion does not leave the window open.
 */
package com.quameria.fx;

import java.util.Arrays;
import java.util.Locale;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimiFXTest extends FxTest {

    @Test
    void hexStringRoundTrip() {
        assertEquals("0xFF0000FF", TimiFX.toHexString(Color.RED));
        assertEquals(Color.RED, TimiFX.fromHexString("0xFF0000FF"));
    }

    @Test
    void resizeSVGScalesNumbers() {
        // Each number is multiplied by 2: 10 20 becomes 20 40, 12.5 becomes 25 and 0.5 becomes 1,
        // so whole results lose their decimals. The 6.3 doubled is expected as "12.60".
        assertEquals("M20 40 L25 12.60 L10 1", TimiFX.resizeSVG("M10 20 L12.5 6.3 L5 0.5", 2));
        // A decimal-comma locale still writes points.
        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so the finally block restores it and later tests are not
        // affected.
        Locale.setDefault(Locale.GERMANY);
        try {
            // Both numbers are scaled by 1.25: 3 becomes 3.75 and 1 becomes 1.25, written with a
            // point even under the German locale.
            assertEquals("M3.75 1.25", TimiFX.resizeSVG("M3 1", 1.25));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void relativeCenterPlacesWindowOnOwner() throws Exception {
        fxRun(() -> {
            Stage owner = new Stage();
            owner.setX(100);
            owner.setY(100);
            owner.setWidth(800);
            owner.setHeight(600);
            Stage window = new Stage();
            window.setWidth(200);
            window.setHeight(100);
            TimiFX.relativeCenter(owner, window);
            // The window is centred across the owner: 100 + (800 - 200) / 2 = 400.
            assertEquals(400, window.getX(), 1e-6);
            // The centre sits at 38.2% of the owner's height.
            assertEquals(100 + 600 * 0.382 - 50, window.getY(), 1e-6);
            // A window that would rise above the owner is put 30 pixels below its top.
            window.setHeight(900);
            TimiFX.relativeCenter(owner, window);
            // With height 900 the top would be 329.2 - 450 = -120.8, above the owner's top at 100,
            // so the window goes to 100 + 30 = 130.
            assertEquals(130, window.getY(), 1e-6);
        });
    }

    @Test
    void toggleStyleClassFollowsProperty() throws Exception {
        fxRun(() -> {
            Node node = new Pane();
            SimpleBooleanProperty on = new SimpleBooleanProperty(true);
            // The property starts true, so the onTrue class is applied at once, without waiting
            // for a change.
            TimiFX.toggleStyleClass(node, on, "yes", "no");
            assertTrue(node.getStyleClass().contains("yes"));
            on.set(false);
            assertTrue(node.getStyleClass().contains("no"));
            assertFalse(node.getStyleClass().contains("yes"));
            on.set(true);
            assertTrue(node.getStyleClass().contains("yes"));
            assertFalse(node.getStyleClass().contains("no"));
            // A false start has the onFalse class from the start.
            Node off = new Pane(), offBinding = new Pane();
            TimiFX.toggleStyleClass(off, new SimpleBooleanProperty(false), "yes", "no");
            // The binding variant takes a derived value; on is true here, so on.not() starts
            // false.
            TimiFX.toggleStyleClass4Binding(offBinding, on.not(), "yes", "no");
            assertTrue(off.getStyleClass().contains("no") && offBinding.getStyleClass().contains("no"));
        });
    }

    @Test
    void scrollToCenterPutsRowInTheMiddle() throws Exception {
        // With 1000 rows in a 400 pixel high list, row 500 starts far out of view and has no cell
        // until the list scrolls.
        ListView<Integer> list = fx(() -> {
            ListView<Integer> view = new ListView<>();
            for (int i = 0; i < 1000; i++) {
                view.getItems().add(i);
            }
            Stage stage = new Stage();
            stage.setScene(new Scene(view, 200, 400));
            stage.show();
            return view;
        });
        waitFx(300);
        fxRun(() -> TimiFX.scrollToCenter(list, 500));
        waitFx(300);
        // Cells that are not visible are skipped, because the list may keep cells that are not
        // shown. Only the visible cell for index 500 gives the row's place in the scene.
        double y = fx(() -> list.lookupAll(".list-cell").stream()
            .map(ListCell.class::cast)
            .filter(cell -> cell.getIndex() == 500 && cell.isVisible())
            .findFirst().orElseThrow()
            .localToScene(0, 0).getY());
        fxRun(() -> list.getScene().getWindow().hide());
        // The scene is 400 pixels high, so 120 to 280 is the middle band around 200, with 80
        // pixels of slack either way.
        assertTrue(120 < y && y < 280, "row 500 at " + y);
    }

    @Test
    void scrollFinishedListenerFiresAtTheBottom() throws Exception {
        // calls[0] counts the listener added before the list is skinned, and calls[1] counts the
        // one added after the stage is shown.
        int[] calls = new int[2];
        ListView<Integer> list = fx(() -> {
            ListView<Integer> view = new ListView<>();
            for (int i = 0; i < 200; i++) {
                view.getItems().add(i);
            }
            // One listener is added before the skin exists, one once the list is skinned.
            TimiFX.addScrollFinishedListener(view, () -> calls[0]++);
            Stage stage = new Stage();
            stage.setScene(new Scene(view, 200, 400));
            stage.show();
            TimiFX.addScrollFinishedListener(view, () -> calls[1]++);
            return view;
        });
        waitFx(300);
        // Showing the list at its top must fire neither listener.
        assertEquals("[0, 0]", Arrays.toString(calls));
        // Scrolling to index 199, the last row, reaches the bottom, so each listener fires exactly
        // once.
        fxRun(() -> list.scrollTo(199));
        waitFx(300);
        fxRun(() -> list.getScene().getWindow().hide());
        assertEquals("[1, 1]", Arrays.toString(calls));
    }
}
