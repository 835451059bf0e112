/*
 * Demo page for the TrayFX tray icon: two buttons add or remove the icon, a small form sends a
 * notification through it, and init adds a tray menu. The Main, Stage and TrayFX instances come in
 * through the constructor, which builds the layout and the handlers. The @PostConstruct init then
 * binds the buttons' disabled state to the tray's showing property and builds the menu. Sending
 * does nothing while no icon is shown.
 */
package com.quameria.fx.ui.examples.view.pages.other;

import com.quameria.fx.TimiFX;
import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.TextAreaEditor;
import com.quameria.fx.ui.components.TrayFX;
import com.quameria.fx.ui.components.popup.PopupTipsService;
import com.quameria.fx.ui.examples.component.AbstractDemoPane;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.fx.ui.examples.ctrl.Main;
import com.quameria.inject.annotation.PostConstruct;

import java.awt.TrayIcon;

import javafx.geometry.Insets;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

public class TrayFXDemo extends AbstractDemoPane {

    private final Main main;
    private final Stage stage;
    private final TrayFX trayFX;
    /**
     * Kept as fields so that init can bind their disabled state after construction.
     */
    private final Button show;
    private final Button hide;

    public TrayFXDemo(Main main, Stage stage, TrayFX trayFX) {
        this.main = main;
        this.stage = stage;
        this.trayFX = trayFX;

        title.setText(SidebarItem.TRAY.getText());
        document.sync("https://docs.example/timi-fx/util/TrayFX.html");
        source.sync("https://git.example/timi-fx/src/util/TrayFX.java");
        tips.setText(TimiFXUI.MULTILINGUAL.text("fx.example.tray.tips"));

        show = new Button(TimiFXUI.MULTILINGUAL.text("show"));
        hide = new Button(TimiFXUI.MULTILINGUAL.text("remove"));
        hide.getStyleClass().add("border-trb");

        Label labelSendMsg = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.tray.send_msg"));
        TextField msgTitle = new TextField();
        ComboBox<TrayIcon.MessageType> msgType = new ComboBox<>();
        // Lists every AWT TrayIcon.MessageType (ERROR, WARNING, INFO, NONE). NONE is preselected,
        // so the value passed to sendMessage starts out non-null.
        msgType.getItems().setAll(TrayIcon.MessageType.values());
        msgType.setValue(TrayIcon.MessageType.NONE);
        Label labelMsg = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("content"));
        TextAreaEditor msg = new TextAreaEditor();
        Button msgSend = new Button(TimiFXUI.MULTILINGUAL.text("send"));
        PopupTipsService.installText(msgSend, TimiFXUI.MULTILINGUAL.text("fx.example.tray.send_msg.tips"));

        setCenter(new GridPane() {{
            setMargin(labelSendMsg, new Insets(26, 0, 0, 0));
            setValignment(labelSendMsg, VPos.TOP);
            setVgap(8);
            setHgap(12);
            setPadding(new Insets(20));

            int row = 0;
            addRow(row++,
                    TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.tray.icon")),
                    new HBox(show, hide)
            );
            // The second row nests a grid holding the message fields, and that grid's own row
            // counter shadows the outer one.
            addRow(row, labelSendMsg,
                    new GridPane() {{
                        setMargin(labelMsg, new Insets(5, 0, 0, 0));
                        setValignment(labelMsg, VPos.TOP);
                        setVgap(8);
                        setHgap(12);
                        setPadding(new Insets(20));

                        int row = 0;
                        addRow(row++, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("title")), msgTitle);
                        addRow(row++, TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("type")), msgType);
                        addRow(row++, labelMsg, msg);
                        // After three increments row is 3, so the send button lands in column 1
                        // under the content editor, in line with the inputs rather than the
                        // labels.
                        add(msgSend, 1, row);
                    }}
            );
        }});

        // substring(1) drops the leading slash, so the value passed is timifx/icon.png.
        show.setOnAction(e -> trayFX.show("/timifx/icon.png".substring(1)));
        hide.setOnAction(e -> trayFX.remove());
        msgSend.setOnAction(e -> {
            // With no icon shown the click does nothing; otherwise the title and content are sent
            // exactly as typed, possibly empty.
            if (trayFX.isShowing()) {
                trayFX.sendMessage(msgTitle.getText(), msg.getText(), msgType.getValue());
            }
        });
    }

    @PostConstruct
    public void init() {
        // Show is disabled while the icon is shown and remove while it is not, so only one of the
        // pair can be clicked. These lines use the fields, because the local MenuItem named show
        // declared below shadows the field only from its declaration onward.
        show.disableProperty().bind(trayFX.showingProperty());
        hide.disableProperty().bind(trayFX.showingProperty().not());

        // 托盘菜单
        MenuItem show = new MenuItem(TimiFXUI.MULTILINGUAL.text("show"));
        MenuItem exit = new MenuItem(TimiFXUI.MULTILINGUAL.text("exit"), TimiFXIcon.fromName("FAIL", TimiFXUI.Colorful.RED));

        // Passes the stage received in the constructor to TimiFX.requestTop, while exit calls
        // main.stop().
        show.setOnAction(e -> TimiFX.requestTop(stage));
        exit.setOnAction(e -> main.stop());
        // Passes 0 together with the show item, a separator from TimiFXUI.sep() and exit, in that
        // order.
        trayFX.addMenu(0, show, TimiFXUI.sep(), exit);
    }
}
