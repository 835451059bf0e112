package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;
import com.quameria.fx.ui.TimiFXUI;

import java.util.concurrent.TimeUnit;

import javafx.scene.Cursor;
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
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LabelsTest extends FxTest {

    private static final String SQUARE = "M0 0 L10 0 L10 10 Z";

    @Test
    void labelsAndIconsInAShownScene() throws Exception {
        SelectableLabel selectable = fx(() -> new SelectableLabel("some text that wraps over a few lines in a narrow box"));
        TitleLabel title = fx(() -> new TitleLabel("Title"));
        SVGIcon on = fx(() -> new SVGIcon(SQUARE, "#E53935"));
        SVGIcon off = fx(() -> new SVGIcon(SQUARE));
        ToggleIcon toggle = fx(() -> new ToggleIcon(on, off));
        Stage stage = fx(() -> {
            VBox root = new VBox(selectable, title, toggle);
            root.setPrefWidth(120);
            Stage s = new Stage();
            s.setScene(new Scene(root, 120, 400));
            s.show();
            return s;
        });
        waitFx(300);
        try {
            fxRun(() -> {
                // SelectableLabel: read-only, no vertical bar, text fill bound, grows to its lines.
                selectable.setTextFill(Color.RED);
                assertFalse(selectable.isEditable());
                ScrollPane sp = (ScrollPane) selectable.lookup(".scroll-pane");
                assertEquals(ScrollPane.ScrollBarPolicy.NEVER, sp.getVbarPolicy());
                Text paragraph = (Text) selectable.lookup(".text");
                assertEquals(Color.RED, paragraph.getFill());
                assertTrue(selectable.getFont().getSize() * 2 < selectable.getPrefHeight(), "height " + selectable.getPrefHeight());

                // TitleLabel: a line after the text to the right edge.
                Rectangle line = assertInstanceOf(Rectangle.class, title.getChildrenUnmodifiable().getFirst());
                double textWidth = title.lookup(".text").getLayoutBounds().getWidth();
                assertEquals(120 - textWidth - 6, line.getWidth(), 1);
                assertEquals(textWidth + 6, line.getTranslateX(), 1);

                // ToggleIcon and SVGIcon: the graphic follows the selection.
                assertSame(off, toggle.getGraphic());
                assertEquals(TimiFXUI.Colorful.ICON, off.getFill());
                toggle.fire();
                assertSame(on, toggle.getGraphic());
                assertEquals(Color.valueOf("#E53935"), on.getFill());
                assertNotSame(toggle.getBackground(), TimiFXUI.BG.TRANSPARENT);
                SVGIcon copy = on.renew();
                assertNotSame(on, copy);
                assertEquals(SQUARE, copy.getContent());
                assertEquals(on.getFill(), copy.getFill());
            });
        } finally {
            fxRun(stage::hide);
        }
    }

    /** Answers the check with a fixed version, or fails. */
    private static class TestVersionLabel extends VersionLabel<String> {

        private final String latest;

        TestVersionLabel(String latest) {
            super("checking");
            this.latest = latest;
        }

        @Override
        protected String run() {
            if (latest == null) {
                throw new IllegalStateException("offline");
            }
            return latest;
        }

        @Override
        protected String onReturn(String result) {
            return result;
        }

        @Override
        protected String updateText(String newVersion) {
            return "new " + newVersion;
        }

        @Override
        protected String failText(Throwable e) {
            return e.getMessage();
        }
    }

    private static void waitFor(TestVersionLabel label, String text) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!text.equals(fx(() -> label.version.getText())) && System.nanoTime() < end) {
            Thread.sleep(50);
        }
        assertEquals(text, fx(() -> label.version.getText()));
    }

    @Test
    void versionLabelSameNewerAndFailure() throws Exception {
        TestVersionLabel same = fx(() -> new TestVersionLabel("1.0"));
        fxRun(() -> same.checkVersion("1.0"));
        waitFor(same, "1.0");
        assertEquals(VersionLabel.Status.NORMAL, fx(same.status::get));

        TestVersionLabel newer = fx(() -> new TestVersionLabel("1.1"));
        fxRun(() -> newer.checkVersion("1.0"));
        waitFor(newer, "new 1.1");
        assertEquals(VersionLabel.Status.HAS_UPDATE, fx(newer.status::get));
        assertEquals(Cursor.HAND, fx(newer.version::getCursor));
        assertEquals(TimiFXUI.Colorful.GREEN, fx(newer.version::getTextFill));

        TestVersionLabel failed = fx(() -> new TestVersionLabel(null));
        fxRun(() -> failed.checkVersion("1.0"));
        waitFor(failed, TimiFXUI.MULTILINGUAL.text("version.fail"));
        // A click checks again.
        assertNotNull(fx(failed.version::getOnMouseClicked));
    }
}
