/*
 * Shows DraggableNode in a vertical split: the top half is a read-only editor with sample code,
 * and the bottom half runs the same setup live. The live half has a small pane inside a StackPane,
 * with the drag bounds bound to the sizes of both. Because the bounds are bindings, they follow
 * the box whenever the divider or the window is resized.
 */
package com.quameria.fx.ui.examples.view.pages.other;

import com.quameria.fx.draggable.DraggableNode;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.TextAreaEditor;
import com.quameria.fx.ui.examples.component.AbstractDemoPane;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.fx.utils.BorderStroke;
import com.quameria.inject.annotation.Component;

import javafx.geometry.Orientation;
import javafx.scene.control.Label;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.StackPane;

@Component
public class DraggableNodeDemo extends AbstractDemoPane {

    public DraggableNodeDemo() {
        title.setText(SidebarItem.DRAGGABLE_NODE.getText());
        document.sync("https://docs.example/timi-fx/util/DraggableNode.html");
        source.sync("https://git.example/timi-fx/src/util/DraggableNode.java");
        tips.setText(TimiFXUI.MULTILINGUAL.text("fx.example.draggable_node.tips"));

        TextAreaEditor demo = new TextAreaEditor();
        demo.getStyleClass().add("border-t");
        demo.setEditable(false);
        // The sample text follows the live code below but uses different constant and class names,
        // so edits to one are not reflected in the other.
        demo.setText("""
                StackPane box = new StackPane();
                
                StackPane pane = new StackPane(new Label("Drag Me"));
                pane.setBorder(new XBorder(FOCUSED_DEFAULT).width(2).build());
                pane.setMaxSize(200, 40);
                pane.setEffect(SHADOW_POPUP);
                pane.setBackground(BG_WHITE);
                box.getChildren().add(pane);
                
                DraggableNode draggable = new DraggableNode(pane);
                draggable.minXProperty().bind(box.widthProperty().multiply(.5).negate().add(pane.widthProperty().multiply(.5)));
                draggable.minYProperty().bind(box.heightProperty().multiply(.5).negate().add(pane.heightProperty().multiply(.5)));
                draggable.maxXProperty().bind(box.widthProperty().multiply(.5).subtract(pane.widthProperty().multiply(.5)));
                draggable.maxYProperty().bind(box.heightProperty().multiply(.5).subtract(pane.heightProperty().multiply(.5)));
                """.trim());

        StackPane box = new StackPane();

        // 可拖动元素
        StackPane pane = new StackPane(new Label(TimiFXUI.MULTILINGUAL.text("fx.example.drag_me")));
        pane.setBorder(new BorderStroke(TimiFXUI.Colorful.FOCUSED_DEFAULT).width(2).build());
        // Caps the pane's size. Without this cap, the StackPane would stretch the pane to fill the
        // box, and the drag range computed below would shrink to zero.
        pane.setMaxSize(200, 40);
        pane.setEffect(TimiFXUI.Shadow.POPUP);
        pane.setBackground(TimiFXUI.BG.WHITE);
        box.getChildren().add(pane);

        DraggableNode draggable = new DraggableNode(pane);
        // The bounds are symmetric around the centered position: minX = -boxWidth/2 + paneWidth/2,
        // and maxX is its negation. With a 600-wide box and the 200-wide pane, minX = -300 + 100 =
        // -200 and maxX = 200. The centered pane's left edge sits at 200, so an offset of 200 puts
        // its right edge at 600.
        draggable.minXProperty().bind(box.widthProperty().multiply(.5).negate().add(pane.widthProperty().multiply(.5)));
        // The same formula applies to heights: a 400-high box and the 40-high pane give a range of
        // -180 to 180.
        draggable.minYProperty().bind(box.heightProperty().multiply(.5).negate().add(pane.heightProperty().multiply(.5)));
        draggable.maxXProperty().bind(box.widthProperty().multiply(.5).subtract(pane.widthProperty().multiply(.5)));
        draggable.maxYProperty().bind(box.heightProperty().multiply(.5).subtract(pane.heightProperty().multiply(.5)));

        setCenter(new SplitPane() {{
            setOrientation(Orientation.VERTICAL);
            // Starts with the code and the live box each taking half the height.
            setDividerPositions(.5);
            getItems().addAll(demo, box);
        }} );
    }
}
