package com.quameria.fx.ui.components.alert;

import com.quameria.fx.TimiFX;
import com.quameria.fx.ui.TimiFXUI;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * 确认弹窗
 * <p>
 * 确定时执行 {@link #onConfirm()}，确定或取消都会关闭弹窗
 */
public class AlertConfirm extends Stage implements TimiFXUI {

    protected final BorderPane root;
    /** 内容面板，内容在首位 */
    protected final VBox body;
    /** 按钮栏 */
    protected final HBox buttons;
    protected final Label content;
    protected final AlertButton confirm, cancel;

    public AlertConfirm(String content) {
        this.content = new Label(content);
        this.content.setWrapText(true);

        confirm = new AlertButton(MULTILINGUAL.text("confirm"), AlertButton.Action.CONFIRM);
        // As the default button, Enter fires confirm.
        confirm.setDefaultButton(true);
        confirm.setOnAction(e -> onAction(confirm.action));
        cancel = new AlertButton(MULTILINGUAL.text("cancel"), AlertButton.Action.CANCEL);
        // As the cancel button, Escape fires cancel.
        cancel.setCancelButton(true);
        cancel.setOnAction(e -> onAction(cancel.action));

        // The content label is the first child; subclasses append below it, as AlertTextField does
        // with its field.
        body = new VBox(this.content);
        body.setSpacing(8);
        body.setPadding(new Insets(16));

        buttons = new HBox(confirm, cancel);
        buttons.setSpacing(8);
        buttons.setPadding(new Insets(8, 16, 8, 16));
        buttons.setAlignment(Pos.CENTER_RIGHT);
        buttons.setBorder(Stroke.TOP);
        buttons.setBackground(BG.TITLE);

        root = new BorderPane();
        root.setCenter(body);
        root.setBottom(buttons);
        root.setBackground(BG.DEFAULT);
        // A fixed size until autoSize lets the window fit its content.
        root.setPrefSize(360, 150);

        Scene scene = new Scene(root);
        scene.getStylesheets().addAll("/timifx/style.css", "/timifx/font.css");
        setScene(scene);
        setTitle(MULTILINGUAL.text("confirm"));
        setResizable(false);
        // Blocks its owner only, once showRelativeCenter has given it one.
        initModality(Modality.WINDOW_MODAL);
    }

    /**
     * 按钮事件，默认关闭弹窗，确定时再执行 {@link #onConfirm()}
     *
     * @param action 按下的按钮动作
     */
    protected void onAction(AlertButton.Action action) {
        // Closed first, so a window shown by onConfirm over this one is not taken down with it.
        hide();
        if (action == AlertButton.Action.CONFIRM) {
            onConfirm();
        }
    }

    /**
     * 确定事件
     */
    protected void onConfirm() {
    }

    /**
     * 窗体大小自适应内容
     *
     * @return 本弹窗
     */
    public AlertConfirm autoSize() {
        // This drops the fixed 360×150, so sizeToScene uses the content's computed size. Call it
        // before showing.
        root.setPrefSize(Region.USE_COMPUTED_SIZE, Region.USE_COMPUTED_SIZE);
        sizeToScene();
        return this;
    }

    /**
     * 在父窗体上居中显示
     *
     * @param owner 父窗体
     */
    public void showRelativeCenter(Window owner) {
        // initOwner throws IllegalStateException once the stage has ever been shown, so an alert
        // can go through this method only once.
        initOwner(owner);
        TimiFX.showCenter(owner, this);
    }
}
