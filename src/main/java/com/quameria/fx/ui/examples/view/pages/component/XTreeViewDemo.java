/*
 * Demo page that shows a FileTreeView with the default stroke as its border, set as the page's
 * center with a 20-pixel margin, plus a localized tip.
 */
package com.quameria.fx.ui.examples.view.pages.component;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.FileTreeView;
import com.quameria.fx.ui.examples.component.AbstractDemoPane;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.inject.annotation.Component;

import javafx.geometry.Insets;

@Component
public class XTreeViewDemo extends AbstractDemoPane {

    public XTreeViewDemo() {
        title.setText(SidebarItem.X_TREE_VIEW.getText());
        document.sync("https://docs.example/timi-fx/component/XTreeView.html");
        source.sync("https://git.example/timi-fx/src/component/XTreeView.java");
        tips.setText(TimiFXUI.MULTILINGUAL.text("fx.example.x_tree_view.tips"));

        FileTreeView fileTreeView = new FileTreeView();
        fileTreeView.setBorder(TimiFXUI.Stroke.DEFAULT);
        // The margin is a layout constraint stored on the node, so setting it before setCenter
        // still takes effect.
        setMargin(fileTreeView, new Insets(20));

        setCenter(fileTreeView);
    }
}
