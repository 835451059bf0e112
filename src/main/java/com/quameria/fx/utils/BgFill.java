/*
 * Builds a JavaFX Background with one fill, which is either a solid paint or a two-stop linear
 * gradient, through chained setters that return this. The two-string constructor only records the
 * stops, so toRight or toBottom must then be called to turn them into a gradient. When a gradient
 * exists, build uses it instead of the solid paint. Corner radii and insets default to empty when
 * unset.
 */
package com.quameria.fx.utils;

import java.util.Random;

import javafx.geometry.Insets;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.paint.Color;
import javafx.scene.paint.CycleMethod;
import javafx.scene.paint.LinearGradient;
import javafx.scene.paint.Paint;
import javafx.scene.paint.Stop;

public class BgFill {

    private Paint color;
    /**
     * Set only by the two-color constructor; 0 marks the start color and 1 the end color.
     */
    private Stop[] stops;
    /**
     * Built by toRight or toBottom, and used by build in place of color.
     */
    private Paint linearGradient;
    private Insets insets;
    private CornerRadii radii;

    public BgFill(Paint color) {
        this.color = color;
    }

    public BgFill(String color) {
        this.color = Paint.valueOf(color);
    }

    /**
     * 渐变背景色
     *
     * @param start 起始位置的颜色
     * @param end   结束位置的颜色
     */
    public BgFill(String start, String end) {
        stops = new Stop[]{
                new Stop(0, Color.valueOf(start)),
                new Stop(1, Color.valueOf(end))
        };
    }

    /**
     * 设置圆角
     *
     * @param size 同圆角
     */
    public BgFill raddi(double size) {
        radii = new CornerRadii(size);
        return this;
    }

    /**
     * 设置圆角
     *
     * @param topLeft     左上
     * @param topRight    右上
     * @param bottomRight 右下
     * @param bottomLeft  左下
     * @param asPercent   是否百分比圆角
     */
    public BgFill raddi(double topLeft, double topRight, double bottomRight, double bottomLeft, boolean asPercent) {
        radii = new CornerRadii(topLeft, topRight, bottomRight, bottomLeft, asPercent);
        return this;
    }

    /**
     * 填充边距
     *
     * @param insets 边距
     */
    public BgFill insets(Insets insets) {
        this.insets = insets;
        return this;
    }

    /**
     * 各边相同填充
     *
     * @param size 上下左右填充
     */
    public BgFill insets(double size) {
        return insets(size, size);
    }

    /**
     * 分别指定上下、左右填充
     *
     * @param topBottom 上下填充
     * @param leftRight 左右填充
     */
    public BgFill insets(double topBottom, double leftRight) {
        insets = new Insets(topBottom, leftRight, topBottom, leftRight);
        return this;
    }

    /**
     * 分别指定上下左右填充
     *
     * @param top    顶部填充
     * @param right  右侧填充
     * @param bottom 底部填充
     * @param left   左侧填充
     */
    public BgFill insets(double top, double right, double bottom, double left) {
        insets = new Insets(top, right, bottom, left);
        return this;
    }

    /**
     * 渐变方向向右
     */
    public BgFill toRight() {
        // The direction methods need the stops from the two-color constructor, otherwise a
        // NullPointerException is thrown.
        if (stops == null) {
            throw new NullPointerException("please use BgFill(start, end) constructor ");
        }
        // Proportional coordinates run from the region's left edge (0,0) to its right edge (1,0);
        // NO_CYCLE keeps the end colors past either end.
        linearGradient = new LinearGradient(0, 0, 1, 0, true, CycleMethod.NO_CYCLE, stops);
        return this;
    }

    /**
     * 渐变方向向下
     */
    public BgFill toBottom() {
        if (stops == null) {
            throw new NullPointerException("please use BgFill(start, end) constructor ");
        }
        // Same as toRight, but from the top edge (0,0) to the bottom edge (0,1).
        linearGradient = new LinearGradient(0, 0, 0, 1, true, CycleMethod.NO_CYCLE, stops);
        return this;
    }

    /**
     * 构建背景
     */
    public Background build() {
        return new Background(buildFill(linearGradient == null ? color : linearGradient));
    }

    /**
     * 构建背景的填充
     */
    public BackgroundFill buildFill(Paint color) {
        // The defaults are written back into the fields, so later calls find EMPTY instead of
        // null.
        radii = radii == null ? CornerRadii.EMPTY : radii;
        insets = insets == null ? Insets.EMPTY : insets;
        return new BackgroundFill(color, radii, insets);
    }

    public static Background test() {
        Random r = new Random();
        StringBuilder sb = new StringBuilder("#");
        // Six digits, each drawn from 0 to 7, give a color such as "#305172", so every channel
        // stays at or below 0x77.
        for (int i = 0; i < 6; i++) {
            sb.append(r.nextInt(8));
        }
        return new BgFill(sb.toString()).build();
    }
}
