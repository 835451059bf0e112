/*
 * Demo page for XTabPane where an external button and the pane's own add control both create tabs
 * through one handler, and one tab is created at start-up.
 */
package com.quameria.fx.ui.examples.view.pages.component;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.XTabPane;
import com.quameria.fx.ui.examples.component.AbstractDemoPane;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.inject.annotation.Component;

import java.util.UUID;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.layout.BorderPane;

@Component
public class XTabPaneDemo extends AbstractDemoPane {

    public XTabPaneDemo() {
        title.setText(SidebarItem.X_TAB_PANE.getText());
        document.sync("https://docs.example/timi-fx/component/XTabPane.html");
        source.sync("https://git.example/timi-fx/src/component/XTabPane.java");
        tips.setText(TimiFXUI.MULTILINGUAL.text("fx.example.x_tab_pane.tips"));

        Button add = new Button(TimiFXUI.MULTILINGUAL.text("add"));
        XTabPane tabPane = new XTabPane();

        setCenter(new BorderPane() {{
            setMargin(add, new Insets(0, 0, 20, 0));
            setPadding(new Insets(20));
            setTop(add);
            setCenter(tabPane);
        }});

        // Forwarding through fire() keeps the pane's add handler as the single place that creates
        // tabs.
        add.setOnAction(e -> tabPane.getAdd().fire());
        tabPane.getAdd().setOnAction(e -> {
            // The tab title is the first 8 characters of a random UUID, which is exactly its first
            // hex group, such as 3f2a9c1e.
            tabPane.getTabs().add(new Tab(UUID.randomUUID().toString().substring(0, 8)));
        });
        // This must come after the setOnAction above; fired any earlier, no handler would run and
        // the page would open with no tab.
        tabPane.getAdd().fire();
    }
}
