package com.quameria.fx.ui.components.popup;

import javafx.scene.Node;
import javafx.scene.control.Tooltip;

/**
 * 悬浮提示
 */
public final class PopupTipsService {

    private PopupTipsService() {}

    /**
     * 为节点安装文本提示，鼠标停留时显示
     *
     * @param node 节点
     * @param text 提示文本
     */
    public static void installText(Node node, String text) {
        // Each call makes a new Tooltip, so the text is fixed at install time.
        Tooltip.install(node, new Tooltip(text));
    }
}
