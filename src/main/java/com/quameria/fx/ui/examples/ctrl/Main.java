/*
 * JavaFX application that starts the injection container for its stage, builds a left sidebar with
 * one toggle button per SidebarItem, and swaps the selected page into the centre of a BorderPane.
 * Pages come from the container, except the tray page, which is built here only when the system
 * supports a tray; otherwise its button is disabled. stop saves the configuration, removes the
 * tray icon and ends the JVM.
 */
package com.quameria.fx.ui.examples.ctrl;

import com.quameria.fx.TimiFX;
import com.quameria.fx.inject.FXTimiInject;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.TrayFX;
import com.quameria.fx.ui.examples.TimiFXExamples;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.fx.ui.examples.util.Resources;
import com.quameria.fx.ui.examples.view.pages.other.TrayFXDemo;
import com.quameria.inject.TimiInject;

import java.awt.SystemTray;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * 示例程序主窗体：左侧边栏切换页面
 */
public class Main extends Application {

    /** 系统托盘，系统不支持时为 null */
    private TrayFX trayFX;

    @Override
    public void start(Stage stage) {
        TimiInject inject = FXTimiInject.run(TimiFXExamples.class, this, stage);
        // Stored statically so that other code can reach the running container through
        // TimiFXExamples.getInject.
        TimiFXExamples.setInject(inject);

        // TrayFXDemo is not scanned: it is made here, and only where the system has a tray.
        TrayFXDemo trayFXDemo = null;
        if (SystemTray.isSupported()) {
            trayFX = TrayFX.getInstance();
            trayFXDemo = new TrayFXDemo(this, stage, trayFX);
            trayFXDemo.init();
        }

        BorderPane root = new BorderPane();
        ToggleGroup group = new ToggleGroup();
        VBox sidebar = new VBox();
        sidebar.setSpacing(4);
        sidebar.setPadding(new Insets(8));
        sidebar.setBorder(TimiFXUI.Stroke.RIGHT);
        for (SidebarItem item : SidebarItem.values()) {
            ToggleButton button = new ToggleButton(item.getText());
            button.setMaxWidth(Double.MAX_VALUE);
            button.setAlignment(Pos.CENTER_LEFT);
            button.setToggleGroup(group);
            button.addEventFilter(MouseEvent.MOUSE_PRESSED, TimiFX.EVENT_CONSUME_TG_BTN);
            // The button's userData is the page it shows. When that value is null, as for TRAY
            // without a system tray, the next line disables the button so it can never put null
            // into the centre.
            button.setUserData(item == SidebarItem.TRAY ? trayFXDemo : inject.getBean(item.getPage()));
            button.setDisable(button.getUserData() == null);
            sidebar.getChildren().add(button);
        }
        // The page left is taken out of the scene, which makes AbstractPane call its onHide.
        group.selectedToggleProperty().addListener((obs, o, toggle) -> {
            // A null toggle leaves the current page in place rather than clearing the centre.
            if (toggle != null) {
                root.setCenter((Node) toggle.getUserData());
            }
        });
        // Selecting the first toggle fires the listener above, so the WELCOME page is already in
        // the centre before the stage is shown.
        group.selectToggle(group.getToggles().getFirst());

        root.setLeft(sidebar);
        Scene scene = new Scene(root, 1000, 760);
        scene.getStylesheets().addAll("/timifx/style.css", "/timifx/font.css");
        stage.setScene(scene);
        stage.setTitle(TimiFXUI.MULTILINGUAL.text("fx.example.title"));
        stage.getIcons().add(Resources.ICON_X64);
        stage.show();
    }

    /**
     * 保存配置，移除托盘图标，结束程序及 JVM（AWT 的托盘线程不会让 JVM 继续运行）
     */
    @Override
    public void stop() {
        // The configuration is written before the exit calls, since System.exit ends the process
        // with no later chance to save.
        TimiFXExamples.saveConfig();
        if (trayFX != null) {
            trayFX.remove();
        }
        Platform.exit();
        System.exit(0);
    }
}
