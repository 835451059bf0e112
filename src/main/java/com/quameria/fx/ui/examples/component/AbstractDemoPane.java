/*
 * Base for demo pages that fills the top region with a header: a full-width title bar, a two-row
 * key/value grid holding document and source links, and a tips label. The fields start empty and
 * are protected so subclasses can set them.
 */
package com.quameria.fx.ui.examples.component;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.XHyperlink;
import com.quameria.fx.utils.Column;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * 示例页面基类：页面中部之上为标题、文档链接、源码链接和提示
 */
public abstract class AbstractDemoPane extends AbstractPane {

    /** 标题 */
    protected final Label title;
    /** 文档链接 */
    protected final XHyperlink document;
    /** 源码链接 */
    protected final XHyperlink source;
    /** 提示，有文本时才显示 */
    protected final Label tips;

    public AbstractDemoPane() {
        title = new Label();
        title.setMaxWidth(Double.MAX_VALUE);
        title.setBackground(TimiFXUI.BG.TITLE_FILL);
        title.setBorder(TimiFXUI.Stroke.BOTTOM);
        title.setPadding(new Insets(8, 20, 8, 20));

        // Created with empty text; sync can later set the text and the click target together.
        document = new XHyperlink("");
        source = new XHyperlink("");

        tips = new Label();
        tips.setWrapText(true);
        // The label is unmanaged while empty, so it leaves no gap in the VBox spacing; visibility
        // follows the same binding.
        tips.managedProperty().bind(tips.textProperty().isNotEmpty());
        tips.visibleProperty().bind(tips.managedProperty());

        // Double-brace anonymous subclasses build the nested boxes inline. Their initialisers read
        // title, document, source and tips, which is why those fields are all assigned above.
        setTop(new VBox() {{
            getChildren().addAll(title, new VBox() {{
                setSpacing(8);
                setPadding(new Insets(12, 20, 0, 20));
                getChildren().addAll(new GridPane() {{
                    getColumnConstraints().addAll(Column.KEY, Column.VALUE_FILL);
                    setHgap(10);

                    addRow(0, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("document")), document);
                    addRow(1, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("source")), source);
                }}, tips);
            }});
        }});
    }
}
