/*
 * Builds a demo page where two sliders drive the XPagination's length and size properties through
 * bindings. Four labels mirror the total, size, chunk and index values, so changes from dragging a
 * slider or clicking the pager show up at once. Everything is wired once in the constructor, and
 * no state is kept in fields.
 */
package com.quameria.fx.ui.examples.view.pages.component;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.XPagination;
import com.quameria.fx.ui.examples.component.AbstractDemoPane;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.fx.utils.Column;
import com.quameria.inject.annotation.Component;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

@Component
public class XPaginationDemo extends AbstractDemoPane {

    public XPaginationDemo() {
        title.setText(SidebarItem.X_PAGINATION.getText());
        document.sync("https://docs.example/timi-fx/component/XPagination.html");
        source.sync("https://git.example/timi-fx/src/component/XPagination.java");

        XPagination pagination = new XPagination();

        Label total = new Label();
        // The range is 1 to 1000, starting at 100. The binding on the next line makes the slider
        // the only writer of the length, so setting that property elsewhere would fail while it is
        // bound.
        Slider totalSlider = new Slider(1, 1000, 100);
        pagination.lengthProperty().bind(totalSlider.valueProperty());
        // Formats the raw double with no decimals, so a slider value of 99.6 reads as 100.
        total.textProperty().bind(totalSlider.valueProperty().asString("%.0f"));

        Label size = new Label();
        Slider sizeSlider = new Slider(1, 200, 10);
        pagination.sizeProperty().bind(sizeSlider.valueProperty());
        // Reads back from the pagination rather than the slider, so the label shows the value the
        // control actually holds after binding.
        size.textProperty().bind(pagination.sizeProperty().asString());

        Label chunk = new Label();
        chunk.textProperty().bind(pagination.chunkProperty().asString());

        Label index = new Label();
        index.textProperty().bind(pagination.indexProperty().asString());

        setCenter(new VBox() {{
            setPadding(new Insets(20));
            getChildren().addAll(
                    pagination,
                    new GridPane() {{
                        // Only two constraints: the first column holds the captions and a fixed
                        // 40-wide second column holds the value labels. The slider column has no
                        // constraint.
                        getColumnConstraints().addAll(Column.build(), Column.build().width(40));
                        setHgap(10);
                        setVgap(8);
                        setPadding(new Insets(20, 0, 0, 0));

                        int row = 0;
                        addRow(row++, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.x_pagination.total")), total, totalSlider);
                        addRow(row++, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.x_pagination.size")), size, sizeSlider);
                        addRow(row++, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.x_pagination.chunk")), chunk);
                        // The last row uses row without incrementing it, since nothing follows.
                        addRow(row, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.x_pagination.index")), index);
                    }}
            );
        }});
    }
}
