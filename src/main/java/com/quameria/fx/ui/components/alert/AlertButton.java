/*
 * Button carrying a fixed CONFIRM or CANCEL action, which AlertConfirm's handlers pass to
 * onAction.
 */
package com.quameria.fx.ui.components.alert;

import javafx.scene.control.Button;

/**
 * 弹窗按钮，携带其动作
 */
public class AlertButton extends Button {

    /**
     * 按钮动作
     */
    public enum Action {

        /** 确定 */
        CONFIRM,

        /** 取消 */
        CANCEL
    }

    protected final Action action;

    public AlertButton(String text, Action action) {
        super(text);
        this.action = action;
    }
}
