/*
 * Demo page for DraggableWindow. It builds a bordered Popup once, registers the popup's title bar
 * as the drag handle, and adds a toggle button that shows or hides the popup over this page's
 * window. The popup is held in a field so that the toggle handler and onHide act on the same
 * instance. The toggle's text follows the popup's showing state through a binding, and a read-only
 * editor below lists sample code for the same popup.
 */
package com.quameria.fx.ui.examples.view.pages.other;

import com.quameria.fx.draggable.DraggableWindow;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.TextAreaEditor;
import com.quameria.fx.ui.examples.component.AbstractDemoPane;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.fx.utils.BorderStroke;
import com.quameria.inject.annotation.Component;

import javafx.beans.binding.Bindings;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Popup;

@Component
public class DraggableWindowDemo extends AbstractDemoPane {

    /**
     * Created once in the constructor and reused, so showing it again reopens the same content.
     */
    private final Popup popup;

    public DraggableWindowDemo() {
        title.setText(SidebarItem.DRAGGABLE_WINDOW.getText());
        document.sync("https://docs.example/timi-fx/util/DraggableWindow.html");
        source.sync("https://git.example/timi-fx/src/util/DraggableWindow.java");
        tips.setText(TimiFXUI.MULTILINGUAL.text("fx.example.draggable_window.tips"));

        // 可拖动窗口
        popup = new Popup();
        popup.getContent().add(new BorderPane() {{
            setBorder(new BorderStroke(TimiFXUI.Colorful.RED).width(2).build());
            setBackground(TimiFXUI.BG.WHITE);
            setTop(new StackPane() {{
                setBorder(TimiFXUI.Stroke.BOTTOM);
                setPadding(new Insets(4, 0, 4, 0));
                setBackground(TimiFXUI.BG.TITLE_FILL);
                getChildren().add(new Label(TimiFXUI.MULTILINGUAL.text("fx.example.drag_me")));

                // Inside this initializer, this refers to the anonymous StackPane title bar, so
                // only that bar, not the whole popup content, becomes the drag handle. The popup
                // field is already assigned at this point, because the BorderPane is built after
                // it.
                new DraggableWindow(popup, this);
            }});
            setBottom(TimiFXUI.label("TimiFX"));
            // getBottom() returns the label set just above, so this call must follow setBottom.
            setMargin(getBottom(), new Insets(12, 60, 12, 60));
        }});

        Button toggle = new Button();
        // Binding to showingProperty means the text updates however the popup closes, including
        // through onHide.
        toggle.textProperty().bind(
                Bindings.when(popup.showingProperty())
                        .then(TimiFXUI.MULTILINGUAL.text("close"))
                        .otherwise(TimiFXUI.MULTILINGUAL.text("show"))
        );

        TextAreaEditor demo = getTextAreaEditor();

        setCenter(new BorderPane() {{
            setPadding(new Insets(20));
            setTop(new VBox() {{
                setPadding(new Insets(0, 0, 12, 0));
                getChildren().add(toggle);
            }});
            setCenter(demo);
        }});

        toggle.setOnAction(e -> {
            if (popup.isShowing()) {
                popup.hide();
            } else {
                // This requires the page to be attached to a scene, since getScene() is null until
                // then.
                popup.show(getScene().getWindow());
                popup.centerOnScreen();
            }
        });
    }

    /**
     * Builds the read-only editor with sample code for the popup above. It is static because it
     * touches no instance state.
     */
    private static TextAreaEditor getTextAreaEditor() {
        TextAreaEditor demo = new TextAreaEditor();
        demo.setEditable(false);
        demo.setText("""
                Popup popup = new Popup();
                popup.getContent().add(new BorderPane() {{
                	setBorder(new XBorder(RED).width(2).build());
                	setBackground(BG_WHITE);
                	setTop(new StackPane() {{
                		setBorder(BORDER_BOTTOM);
                		setPadding(new Insets(4, 0, 4, 0));
                		setBackground(BG_TITLE_FILL);
                		getChildren().add(new Label("Drag Me"));
                
                		new DraggableWindow(popup, this);
                	}});
                	setBottom(TimiFXUI.label("TimiFX"));
                	setMargin(getBottom(), new Insets(12, 60, 12, 60));
                }});
                """.trim());
        return demo;
    }

    @Override
    protected void onHide() {
        // Hides the popup when this pane's onHide hook runs, and the toggle's bound text switches
        // back at the same time.
        popup.hide();
    }
}
