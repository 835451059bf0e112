package com.quameria.fx.ui.components.alert;

import com.quameria.java.bean.CallbackArgReturn;

import javafx.scene.control.TextField;

import lombok.Setter;

/**
 * 文本输入弹窗
 * <p>
 * 按钮事件交由 {@link #setOnActionEvent(CallbackArgReturn)}，返回 true 时关闭弹窗
 */
public class AlertTextField extends AlertConfirm {

    protected final TextField textField;

    /**
     * Called with the button pressed; true closes the window. Without it every button closes.
     */
    @Setter private CallbackArgReturn<AlertButton.Action, Boolean> onActionEvent;

    public AlertTextField(String title) {
        // super puts the title into the body label too; setTitle then replaces the "confirm"
        // title.
        super(title);
        setTitle(title);
        textField = new TextField();
        // The field sits below the content label.
        body.getChildren().add(textField);
    }

    @Override
    protected void onAction(AlertButton.Action action) {
        // A false return keeps the window open. onConfirm is never called from this override.
        if (onActionEvent == null || onActionEvent.handler(action)) {
            hide();
        }
    }

    /**
     * 设置输入提示
     *
     * @param tips 提示
     */
    public void setTips(String tips) {
        textField.setPromptText(tips);
    }

    public String getText() {
        return textField.getText();
    }
}
