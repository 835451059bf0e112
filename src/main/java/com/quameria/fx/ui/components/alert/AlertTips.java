/*
 * A confirm window reduced to its confirm button; error adds a title, a red FAIL icon and a fitted
 * size, then shows it over the owner.
 */
package com.quameria.fx.ui.components.alert;

import com.quameria.fx.icon.TimiFXIcon;

import javafx.stage.Window;

/**
 * 提示弹窗，仅有确定按钮
 */
public class AlertTips extends AlertConfirm {

    public AlertTips(String content) {
        super(content);
        // Removed after super has built the button bar, leaving confirm as the only button.
        buttons.getChildren().remove(cancel);
    }

    /**
     * 在父窗体上显示错误提示
     *
     * @param owner 父窗体
     * @param text 错误信息
     */
    public static void error(Window owner, String text) {
        AlertTips tips = new AlertTips(text);
        tips.setTitle(MULTILINGUAL.text("error"));
        tips.content.setGraphic(TimiFXIcon.fromName("FAIL", Colorful.RED));
        tips.autoSize().showRelativeCenter(owner);
    }
}
