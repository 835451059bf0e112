/*
 * Moves a target node by its translate offsets while the mouse drags on a handler node. A press,
 * when enabled and on the set button if any, records the target's translation and the cursor's
 * screen point and sets the dragging flag. Each drag adds the cursor's screen movement to that
 * translation, clamps it to each bound that is not NaN, adds the offset and applies it. Release
 * clears the flag.
 */
package com.quameria.fx.draggable;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;

/**
 * 可拖拽节点
 *
 * @see Draggable
 */
public class DraggableNode extends Draggable {

    /**
     * 原始 X
     */
    private double oldTranslateX = -1D;

    /**
     * 原始 Y
     */
    private double oldTranslateY = -1D;

    /**
     * 鼠标原始 X
     */
    private double oldScreenX = -1D;

    /**
     * 鼠标原始 Y
     */
    private double oldScreenY = -1D;

    public DraggableNode(Node node) {
        // The node is both handler and target, so it moves itself.
        this(node, node);
    }

    /**
     * 构造拖拽节点
     *
     * @param handler 把手（事件传递到 target）
     * @param target 目标节点
     */
    public DraggableNode(Node handler, Node target) {
        handler.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
            if (isEnable()) {
                if (getEventButton() != null && e.getButton() != getEventButton()) {
                    return;
                }
                oldTranslateX = target.getTranslateX();
                oldTranslateY = target.getTranslateY();
                oldScreenX = e.getScreenX();
                oldScreenY = e.getScreenY();
                setDragging(true);
            }
        });
        handler.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
            if (isDragging()) {
                // E.g. a translation of 10 at press and the cursor moving from screen 300 to 340
                // give newX 50.
                double newX = oldTranslateX + e.getScreenX() - oldScreenX;
                double newY = oldTranslateY + e.getScreenY() - oldScreenY;
                if (!Double.isNaN(minX.get())) {
                    newX = Math.max(newX, minX.get());
                }
                if (!Double.isNaN(maxX.get())) {
                    newX = Math.min(newX, maxX.get());
                }
                if (!Double.isNaN(minY.get())) {
                    newY = Math.max(newY, minY.get());
                }
                if (!Double.isNaN(maxY.get())) {
                    newY = Math.min(newY, maxY.get());
                }
                // The offset is added after clamping, so it can shift the result past the bounds.
                target.setTranslateX(newX + offsetX.get());
                target.setTranslateY(newY + offsetY.get());
            }
        });
        handler.addEventFilter(MouseEvent.MOUSE_RELEASED, e -> setDragging(false));
    }
}
