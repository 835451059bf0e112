/*
 * Shows an XTabPane whose add control creates a tab named after the current tab count. The control
 * is fired once before the stage shows and twice after, then the test checks the tab count, that
 * the control sits in the pane's scene, that each tab header holds exactly one close icon, and
 * that the control has slid right.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class XTabPaneTest extends FxTest {

    @Test
    void addControlAddsTabsAndEachHeaderGetsTheCloseIcon() throws Exception {
        XTabPane pane = fx(() -> {
            XTabPane tabPane = new XTabPane();
            // As the demo wires it: the add control's handler makes a tab, fired once before the
            // pane is shown.
            tabPane.getAdd().setOnAction(e -> tabPane.getTabs().add(new Tab("t" + tabPane.getTabs().size())));
            // This fire runs before the stage is shown, adding "t0".
            tabPane.getAdd().fire();
            Stage stage = new Stage();
            stage.setScene(new Scene(tabPane, 600, 300));
            stage.show();
            return tabPane;
        });
        waitFx(200);
        fxRun(() -> {
            // Two more fires after showing add "t1" and "t2".
            pane.getAdd().fire();
            pane.getAdd().fire();
        });
        // The longer pause lets the headers for the new tabs be built and the add control move.
        waitFx(500);
        fxRun(() -> {
            assertEquals(3, pane.getTabs().size());
            // Sharing the pane's scene shows the add control was put into the pane's own scene
            // graph.
            assertSame(pane.getScene(), pane.getAdd().getScene(), "add control in the header");
            Set<Node> headers = pane.lookupAll(".tab");
            assertEquals(3, headers.size());
            for (Node header : headers) {
                // Each header is checked alone, so a missing or doubled close icon is caught per
                // tab.
                assertEquals(1, header.lookupAll(".icon-button").size(), "close icon of " + header);
            }
            // Slid to the right of the last header.
            assertTrue(pane.getAdd().getTranslateX() > 0);
        });
        // Hides the window found through the pane's scene, the stage created in fx above.
        fxRun(() -> pane.getScene().getWindow().hide());
    }
}
