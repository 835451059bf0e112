/*
 * Pins a node to all four edges of its parent AnchorPane with zero offsets, so the node fills the
 * pane.
 */
package com.quameria.fx.utils;

import javafx.scene.Node;
import javafx.scene.layout.AnchorPane;

/**
 * AnchorPane 锚点
 */
public class Anchor {

    private Anchor() {}

    /**
     * 节点四边锚定到父级 AnchorPane 的四边
     *
     * @param node 节点
     */
    public static void def(Node node) {
        AnchorPane.setTopAnchor(node, 0D);
        AnchorPane.setRightAnchor(node, 0D);
        AnchorPane.setBottomAnchor(node, 0D);
        AnchorPane.setLeftAnchor(node, 0D);
    }
}
