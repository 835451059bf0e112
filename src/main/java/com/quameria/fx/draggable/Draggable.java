/*
 * Holds the drag settings shared by node and window dragging: an enable flag, an optional mouse
 * button, a dragging flag, and observable bounds and offsets. Each bound starts as NaN, which
 * means that side has no limit, and both offsets start at 0.
 */
package com.quameria.fx.draggable;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.input.MouseButton;

import lombok.Getter;
import lombok.Setter;

/**
 * 可拖拽基础
 * <p>
 * 拖拽状态、响应按键、移动范围（NaN 为不限）和偏移
 *
 * @see DraggableNode
 * @see DraggableWindow
 */
public abstract class Draggable {

    /** 是否启用拖拽 */
    @Getter
    @Setter
    private boolean enable = true;

    /** 响应的鼠标按键，null 为任意按键 */
    @Getter
    @Setter
    private MouseButton eventButton;

    /** 是否拖拽中 */
    @Getter
    @Setter
    private boolean dragging;

    /** 最小 X */
    protected final DoubleProperty minX = new SimpleDoubleProperty(Double.NaN);

    /** 最大 X */
    protected final DoubleProperty maxX = new SimpleDoubleProperty(Double.NaN);

    /** 最小 Y */
    protected final DoubleProperty minY = new SimpleDoubleProperty(Double.NaN);

    /** 最大 Y */
    protected final DoubleProperty maxY = new SimpleDoubleProperty(Double.NaN);

    /** X 偏移 */
    protected final DoubleProperty offsetX = new SimpleDoubleProperty(0);

    /** Y 偏移 */
    protected final DoubleProperty offsetY = new SimpleDoubleProperty(0);

    /**
     * The live property is returned rather than its value, so callers can bind the limit or set it
     * back to NaN to lift it; the other three bound accessors work the same way.
     */
    public DoubleProperty minXProperty() {
        return minX;
    }

    public DoubleProperty maxXProperty() {
        return maxX;
    }

    public DoubleProperty minYProperty() {
        return minY;
    }

    public DoubleProperty maxYProperty() {
        return maxY;
    }
}
