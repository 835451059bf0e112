/*
 * Demo page with a single button that shows the screen identification overlay from ScreenIdentify
 * and hides it again after a delay.
 */
package com.quameria.fx.ui.examples.view.pages.other;

import com.quameria.fx.task.RunAsync;
import com.quameria.fx.ui.ScreenIdentify;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.examples.component.AbstractDemoPane;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.inject.annotation.Component;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

@Component
public class ScreenFXDemo extends AbstractDemoPane {

    public ScreenFXDemo() {
        title.setText(SidebarItem.SCREEN.getText());
        document.sync("https://docs.example/timi-fx/util/ScreenFX.html");
        source.sync("https://git.example/timi-fx/src/util/ScreenFX.java");

        Button identify = new Button(TimiFXUI.MULTILINGUAL.text("fx.example.screen.show_identify"));

        setCenter(new HBox() {{
            setPadding(new Insets(20));
            getChildren().add(identify);
        }});

        identify.setOnAction(e -> {
            // A new instance is made per click, so each hideIdentify scheduled below acts on the
            // instance it was created with, even when clicks overlap.
            ScreenIdentify screenIdentify = new ScreenIdentify();
            screenIdentify.showIdentify();
            // Schedules hideIdentify through RunAsync.later with a delay of 4000.
            RunAsync.later(screenIdentify::hideIdentify, 4000);
        });
    }
}
