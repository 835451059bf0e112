package com.quameria.fx.ui;

import com.quameria.fx.FxTest;
import com.quameria.fx.utils.ScreenFX;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ScreenIdentifyTest extends FxTest {

    @Test
    void showsOneNumberWindowPerScreenAndHidesThem() throws Exception {
        ScreenIdentify identify = new ScreenIdentify();
        // Shown twice: the second call replaces the first set.
        fxRun(identify::showIdentify);
        fxRun(identify::showIdentify);
        waitFx(300);
        fxRun(() -> {
            List<Stage> shown = identifiers();
            assertEquals(ScreenFX.SCREENS.size(), shown.size());
            for (int i = 0; i < shown.size(); i++) {
                Stage stage = shown.get(i);
                assertEquals(String.valueOf(i + 1), ((Label) stage.getScene().getRoot()).getText());
                Rectangle2D bounds = ScreenFX.SCREENS.get(i).getBounds();
                double centreX = stage.getX() + stage.getWidth() / 2;
                assertEquals(bounds.getMinX() + bounds.getWidth() / 2, centreX, 2, "centred on screen " + (i + 1));
                assertTrue(bounds.contains(stage.getX(), stage.getY()), "on screen " + (i + 1));
            }
        });
        fxRun(identify::hideIdentify);
        assertEquals(0, (int) fx(() -> identifiers().size()));
    }

    private static List<Stage> identifiers() {
        return Window.getWindows().stream()
                .filter(w -> w instanceof Stage s && s.getStyle() == StageStyle.UNDECORATED && s.getScene().getRoot() instanceof Label)
                .map(Stage.class::cast)
                .sorted((a, b) -> ((Label) a.getScene().getRoot()).getText().compareTo(((Label) b.getScene().getRoot()).getText()))
                .toList();
    }
}
