/*
 * Tests DraggableNode and DraggableWindow by firing synthetic mouse events at a handle. A press
 * records the start point, a drag moves the target by the screen distance plus the offset
 * properties, and a release ends the drag. The mouse helper builds each event with both local and
 * screen coordinates and sets the primary or secondary button-down flag to match the button.
 */
package com.quameria.fx.draggable;

import com.quameria.fx.FxTest;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class DraggableTest extends FxTest {

    /**
     * x and y are the event coordinates and screenX and screenY are screen positions. The
     * button-down flags are set only for the button that is passed.
     */
    private static void mouse(Node node, EventType<MouseEvent> type, MouseButton button, double x, double y, double screenX, double screenY) {
        Event.fireEvent(node, new MouseEvent(type, x, y, screenX, screenY, button, 1,
            false, false, false, false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
            false, false, false, null));
    }

    @Test
    void nodeMovesPlusOffset() throws Exception {
        fxRun(() -> {
            Pane handle = new Pane();
            Pane target = new Pane(handle);
            target.setTranslateX(10);
            DraggableNode drag = new DraggableNode(handle, target);
            drag.offsetY.set(5);

            mouse(handle, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 0, 0, 100, 100);
            mouse(handle, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 0, 0, 130, 110);
            // The target starts at translateX 10 and the mouse moves by (30, 10). X becomes 10 +
            // 30 = 40, with no X offset set, and Y becomes 0 + 10 + offset 5 = 15.
            assertEquals(40, target.getTranslateX());
            assertEquals(15, target.getTranslateY());
            mouse(handle, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 0, 0, 130, 110);
            assertFalse(drag.isDragging());

            // Another button than the chosen one does not start a drag.
            drag.setEventButton(MouseButton.SECONDARY);
            mouse(handle, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 0, 0, 0, 0);
            mouse(handle, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 0, 0, -100, 0);
            // The press used the primary button while secondary is the chosen one, so the drag of
            // -100 is ignored and X stays 40.
            assertEquals(40, target.getTranslateX());
        });
    }

    @Test
    void windowFollowsTheGrabPoint() throws Exception {
        Stage stage = fx(() -> {
            StackPane root = new StackPane();
            Stage window = new Stage();
            window.setScene(new Scene(root, 200, 100));
            window.setX(100);
            window.setY(100);
            window.show();
            DraggableWindow drag = new DraggableWindow(window, root);
            drag.offsetX.set(3);
            // The grab is at scene point (20, 10), screen (120, 110), on a window placed at (100,
            // 100).
            mouse(root, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 20, 10, 120, 110);
            // The window follows the grab point: x = 500 - 20 + offset 3 = 483, and y = 300 - 10 =
            // 290.
            mouse(root, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 20, 10, 500, 300);
            mouse(root, MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 20, 10, 500, 300);
            // This drag comes after the release, so it must not move the window to 900, 900.
            mouse(root, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 20, 10, 900, 900);
            return window;
        });
        waitFx(200);
        assertEquals(483, fx(stage::getX));
        assertEquals(290, fx(stage::getY));
        fxRun(stage::hide);
    }

    @Test
    void windowMovesByTheMouseDistanceFromAnyHandle() throws Exception {
        fxRun(() -> {
            Pane grip = new Pane();
            grip.relocate(270, 180);
            Stage window = new Stage();
            window.setScene(new Scene(new Pane(grip), 300, 200));
            window.setX(100);
            window.setY(100);
            // The window is never shown here; the drag still moves its x and y.
            new DraggableWindow(window, grip);
            // A grip at the bottom-right, pressed and dragged by (25, 15).
            mouse(grip, MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 275, 185, 375, 285);
            mouse(grip, MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 275, 185, 400, 300);
            // The mouse moved by (25, 15) on screen, so the window moves from (100, 100) to (125,
            // 115).
            assertEquals(125, window.getX());
            assertEquals(115, window.getY());
        });
    }
}
