package com.quameria.fx.ui;

import javafx.scene.Node;

/**
 * Minecraft 风格字体
 * <p>
 * 字族由 /timifx/font.css 的样式类 minecraft-ae 给出，未装此字体时回退为默认字体。
 */
public class MinecraftFont {

    /** 样式类 */
    private static final String STYLE_CLASS = "minecraft-ae";

    /** 32 号字 */
    public static final double X32 = 32;

    private MinecraftFont() {}

    /**
     * 节点使用此字体
     *
     * @param node 节点
     * @param size 字号
     */
    public static void css(Node node, double size) {
        node.getStyleClass().add(STYLE_CLASS);
        // setStyle replaces the node's whole inline style. X32 gives "-fx-font-size: 32.0px;".
        node.setStyle("-fx-font-size: %spx;".formatted(size));
    }
}
