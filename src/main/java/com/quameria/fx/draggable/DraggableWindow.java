package com.quameria.fx.draggable;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

/**
 * 可拖拽窗口
 * <p>
 * 例如：
 * <p>
 * 跟随窗口拖拽
 * <pre>{@code
 *      final Window window = getRootPane().getScene().getWindow();
 *      final DraggableWindow draggableNode = new DraggableWindow(window, getRootPane());
 * }</pre>
 *
 * 只响应 StackPane 拖拽
 * <pre>{@code
 *      final DraggableNode dragNode = new DraggableNode(stackPane);
 * }</pre>
 *
 * @see Draggable
 */
public class DraggableWindow extends Draggable {

    /**
     * Press point relative to the window's origin, kept fixed so the window follows the cursor
     * at that same grab point.
     */
    private double oldX;
    private double oldY;

    /**
     * 构造窗口拖拽处理器
     *
     * @param window 目标窗口
     * @param target 响应拖拽事件的节点
     */
    public DraggableWindow(Window window, Node target) {
        target.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
            if (isEnable()) {
                if (getEventButton() != null && e.getButton() != getEventButton()) {
                    return;
                }
                oldX = e.getScreenX() - window.getX();
                oldY = e.getScreenY() - window.getY();
                setDragging(true);
            }
        });
        target.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
            if (isDragging()) {
                // Screen position minus the grab point gives the window origin. E.g. a press 20
                // right of the window's origin and a cursor at screen 500 put the window at 480
                // plus offsetX, wherever the target sits in the window.
                window.setX(e.getScreenX() - oldX + offsetX.get());
                window.setY(e.getScreenY() - oldY + offsetY.get());
            }
        });
        target.addEventFilter(MouseEvent.MOUSE_RELEASED, e -> setDragging(false));
    }
}
