/*
 * Builds each label and icon control through fx and shows them in a 120 px wide VBox on a new
 * stage, then checks each one through its skin's nodes. It checks that the selectable label is
 * read-only, has no vertical bar and grows with its text, that the title line fills the rest of
 * the width, and that the toggle icon swaps its graphic and background when fired. The stage is
 * hidden in a finally block so a failed check still closes it.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;

import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LabelsTest extends FxTest {

    /**
     * One SVG path shared by both icons, so the graphic checks below compare icons by identity,
     * not by shape.
     */
    private static final String SQUARE = "M0 0 L10 0 L10 10 Z";

    @Test
    void labelsAndIconsInAShownScene() throws Exception {
        // The controls are built through fx and captured here, so the FX lambda below can use
        // them.
        SelectableLabel selectable = fx(() -> new SelectableLabel("some text that wraps over a few lines in a narrow box"));
        TitleLabel title = fx(() -> new TitleLabel("Title"));
        SVGIcon on = fx(() -> new SVGIcon(SQUARE, "#E53935"));
        SVGIcon off = fx(() -> new SVGIcon(SQUARE));
        ToggleIcon toggle = fx(() -> new ToggleIcon(on, off));
        Stage stage = fx(() -> {
            VBox root = new VBox(selectable, title, toggle);
            // The pref width matches the 120 px scene width; the title line's expected width below
            // is worked out from this 120.
            root.setPrefWidth(120);
            Stage s = new Stage();
            s.setScene(new Scene(root, 120, 400));
            s.show();
            return s;
        });
        // The pause lets the shown scene apply CSS and build the skins that the lookups below
        // search.
        waitFx(300);
        try {
            fxRun(() -> {
                // SelectableLabel: read-only, no vertical bar, text fill bound, grows to its lines.
                selectable.setTextFill(Color.RED);
                assertFalse(selectable.isEditable());
                // The label's internal ScrollPane and Text exist only once the skin is built, so
                // they are found by style class.
                ScrollPane sp = (ScrollPane) selectable.lookup(".scroll-pane");
                assertEquals(ScrollPane.ScrollBarPolicy.NEVER, sp.getVbarPolicy());
                Text paragraph = (Text) selectable.lookup(".text");
                assertEquals(Color.RED, paragraph.getFill());
                // A preferred height over twice the font size means the long text wrapped onto
                // more than one line in 120 px.
                assertTrue(selectable.getFont().getSize() * 2 < selectable.getPrefHeight(), "height " + selectable.getPrefHeight());

                // TitleLabel: a line after the text to the right edge.
                Rectangle line = assertInstanceOf(Rectangle.class, title.getChildrenUnmodifiable().getFirst());
                double textWidth = title.lookup(".text").getLayoutBounds().getWidth();
                // The line starts 6 px after the text and runs to the right edge: for a text 30 px
                // wide it is 120 - 30 - 6 = 84 px wide, shifted by 36 px; both checks allow 1 px.
                assertEquals(120 - textWidth - 6, line.getWidth(), 1);
                assertEquals(textWidth + 6, line.getTranslateX(), 1);

                // ToggleIcon and SVGIcon: the graphic follows the selection.
                assertSame(off, toggle.getGraphic());
                // Firing selects the toggle, which swaps the graphic from off to on and sets the
                // background fill checked next.
                toggle.fire();
                assertSame(on, toggle.getGraphic());
                assertEquals(Color.valueOf("#99D1FF"), toggle.getBackground().getFills().getFirst().getFill());
            });
        } finally {
            // The stage is hidden even when an assertion failed, so it does not stay open during
            // later tests.
            fxRun(stage::hide);
        }
    }
}
