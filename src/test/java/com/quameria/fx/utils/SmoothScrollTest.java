/*
 * Tests the interpolation tables that SmoothScroll uses and its effect on a ListView and a
 * ScrollPane. shownList builds a 500-row list, installs SmoothScroll.virtual before any skin
 * exists, runs an optional hook and shows it. The ListView tests scroll to row 400 and read back
 * the scroll bar or the visible cells. The ScrollPane test fires wheel events built by wheel. Each
 * test that opens a window hides it again.
 */
package com.quameria.fx.utils;

import com.quameria.fx.FxTest;
import com.quameria.fx.bean.Interpolates;
import java.util.List;
import java.util.function.Consumer;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.ScrollEvent;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SmoothScrollTest extends FxTest {

    @Test
    void scrollToFrictionsRunFromZeroToOne() {
        // A precision of 75 gives 76 values because both ends are included, 0 at index 0 and 1 at
        // index 75.
        double[] values = Interpolates.EASE_OUT_QUINT.buildBezierPointValue(75L);
        assertEquals(76, values.length);
        assertEquals(0, values[0], 1e-9);
        assertEquals(1, values[75], 1e-9);
        // Values must never fall, although two neighbours may be equal.
        for (int i = 1; i < values.length; i++) {
            assertTrue(values[i] >= values[i - 1], "rising at " + i);
        }
        // An integer step keeps the last point for precisions whose float step loses it.
        double[][] points = Interpolates.LINEAR.buildBezierPoint(10);
        // LINEAR with 10 steps gives 11 points: the last point's first coordinate is 1, and point
        // 5 sits at 0.5.
        assertEquals(11, points.length);
        assertEquals(1, points[10][0], 1e-9);
        assertEquals(0.5, points[5][1], 1e-9);
    }

    @Test
    void listViewScrollToMovesTheBar() throws Exception {
        ListView<Integer> list = shownList(view -> { });
        // The wait lets the shown list finish its first layout before scrollTo.
        waitFx(200);
        fxRun(() -> list.scrollTo(400));
        // The wait gives the smooth scroll time to settle.
        waitFx(800);
        // Only the vertical bar is read, because a ListView can hold a horizontal bar as well.
        double value = fx(() -> list.lookupAll(".scroll-bar").stream()
                .map(ScrollBar.class::cast)
                .filter(bar -> bar.getOrientation() == javafx.geometry.Orientation.VERTICAL)
                .findFirst().orElseThrow().getValue());
        // Row 400 of 500 lies at about 400/500 = 0.8, and 0.7 leaves room for the viewport height.
        assertTrue(value > 0.7, "scroll bar at " + value);
        fxRun(() -> list.getScene().getWindow().hide());
    }

    /** A 500-row list shown in a window; beforeShow runs once it has its scene. */
    private static ListView<Integer> shownList(Consumer<ListView<Integer>> beforeShow) throws Exception {
        return fx(() -> {
            ListView<Integer> view = new ListView<>();
            for (int i = 0; i < 500; i++) {
                view.getItems().add(i);
            }
            // Set up before the skin exists, as the components do.
            SmoothScroll.virtual(view);
            Stage stage = new Stage();
            stage.setScene(new Scene(view, 200, 300));
            beforeShow.accept(view);
            // Showing comes after beforeShow, so a hook can act on a view that has a scene but no
            // layout yet.
            stage.show();
            return view;
        });
    }

    @Test
    void scrollToBeforeTheFirstLayoutReachesTheRow() throws Exception {
        // The skin is made, but no cell is measured yet.
        ListView<Integer> list = shownList(view -> {
            // Calling scrollTo before show means the request must survive until cells can be
            // measured.
            view.applyCss();
            view.scrollTo(400);
        });
        waitFx(800);
        // Only visible cells holding an item are counted, so spare cells do not show up as rows.
        List<Integer> rows = fx(() -> list.lookupAll(".list-cell").stream().map(ListCell.class::cast)
                .filter(cell -> cell.isVisible() && cell.getItem() != null).map(ListCell::getIndex).toList());
        // The window is hidden before the assertion so a failure does not leave it open.
        fxRun(() -> list.getScene().getWindow().hide());
        assertTrue(rows.contains(400), "rows " + rows);
    }

    @Test
    void scrollPaneWheelMovesOnlyItsAxis() throws Exception {
        // Content far larger than the 300 by 300 pane lets both axes scroll.
        Rectangle content = new Rectangle(2000, 2000);
        ScrollPane pane = fx(() -> {
            ScrollPane view = new ScrollPane(content);
            Stage stage = new Stage();
            stage.setScene(new Scene(view, 300, 300));
            stage.show();
            SmoothScroll.scrollPane(view);
            return view;
        });
        waitFx(200);
        // A plain wheel turn scrolls down only, and a sideways one (shift with the wheel) right only.
        fxRun(() -> Event.fireEvent(content, wheel(0, -40)));
        waitFx(600);
        assertTrue(fx(() -> pane.getVvalue() > 0 && pane.getHvalue() == 0), "after the wheel");
        fxRun(() -> Event.fireEvent(content, wheel(-40, 0)));
        waitFx(600);
        // The vertical value is saved so the next check can show that the sideways wheel left it
        // unchanged.
        double v = fx(pane::getVvalue);
        assertTrue(fx(() -> pane.getHvalue() > 0 && pane.getVvalue() == v), "after the sideways wheel");
        fxRun(() -> pane.getScene().getWindow().hide());
    }

    /**
     * Builds a SCROLL event at (10, 10) with all modifiers false, the same delta and total delta,
     * no text units, no touch points and no pick result; a sideways turn is sent as deltaX alone.
     */
    private static ScrollEvent wheel(double deltaX, double deltaY) {
        return new ScrollEvent(ScrollEvent.SCROLL, 10, 10, 10, 10, false, false, false, false, false, false,
                deltaX, deltaY, deltaX, deltaY, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null);
    }
}
