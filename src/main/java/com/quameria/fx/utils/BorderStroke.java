/*
 * Builds a solid, square-cornered JavaFX Border in one paint, with either one width for all sides
 * or four separate widths. The width setters return the builder for chaining, and the last call
 * wins when build is called.
 */
package com.quameria.fx.utils;

import javafx.scene.layout.Border;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Paint;

/**
 * 实线边框，各边默认宽 1
 */
public class BorderStroke {

    private final Paint color;
    private BorderWidths widths = new BorderWidths(1);

    public BorderStroke(Paint color) {
        this.color = color;
    }

    /**
     * 各边相同宽度
     *
     * @param width 宽度
     */
    public BorderStroke width(double width) {
        widths = new BorderWidths(width);
        return this;
    }

    /**
     * 分别指定上下左右宽度
     *
     * @param top    顶部宽度
     * @param right  右侧宽度
     * @param bottom 底部宽度
     * @param left   左侧宽度
     */
    public BorderStroke width(double top, double right, double bottom, double left) {
        widths = new BorderWidths(top, right, bottom, left);
        return this;
    }

    /**
     * 构建边框
     */
    public Border build() {
        // Each call creates a new Border from the current widths, so the builder can be changed
        // and built again.
        return new Border(new javafx.scene.layout.BorderStroke(color, BorderStrokeStyle.SOLID, CornerRadii.EMPTY, widths));
    }
}
