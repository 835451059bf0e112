/*
 * Extends GridPane row constraints with chained setters that each change one constraint and return
 * this, covering heights, fill, vertical alignment and growth. The private constructor leaves
 * build and its overload as the only entry points; the no-argument build starts vertically
 * centered.
 */
package com.quameria.fx.utils;

import javafx.geometry.VPos;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;

public class Row extends RowConstraints {

    private Row(VPos align) {
        setValignment(align);
    }

    /**
     * 设置最小高度
     *
     * @param minHeight 最小高度像素
     */
    public Row min(double minHeight) {
        setMinHeight(minHeight);
        return this;
    }

    /**
     * 设置最大高度
     *
     * @param maxHeight 最大高度像素
     */
    public Row max(double maxHeight) {
        setMaxHeight(maxHeight);
        return this;
    }

    /**
     * 设置首选高度
     *
     * @param height 首选高度像素
     */
    public Row height(double height) {
        setPrefHeight(height);
        return this;
    }

    /**
     * 设置百分比高度
     *
     * @param percentHeight 百分比高度
     */
    public Row percentHeight(double percentHeight) {
        // Percent height is a share of the grid's height and, when set, takes precedence over the
        // min, preferred and max heights of this row.
        setPercentHeight(percentHeight);
        return this;
    }

    /**
     * 是否填充高度
     */
    public Row fill() {
        // With fill height on, a child stretches to the row height up to its own maximum;
        // otherwise it keeps its preferred height and is placed by the vertical alignment.
        setFillHeight(true);
        return this;
    }

    /**
     * 是否不填充高度
     */
    public Row notFill() {
        setFillHeight(false);
        return this;
    }

    /**
     * 是否上对齐
     *
     * @return this
     */
    public Row top() {
        setValignment(VPos.TOP);
        return this;
    }

    /**
     * 是否居中对齐
     *
     * @return this
     */
    public Row center() {
        setValignment(VPos.CENTER);
        return this;
    }

    /**
     * 是否下对齐
     *
     * @return this
     */
    public Row bottom() {
        setValignment(VPos.BOTTOM);
        return this;
    }

    /**
     * 总是优先响应
     */
    public Row alwaysPriority() {
        // With vgrow ALWAYS the row takes spare height before SOMETIMES rows, while NEVER keeps it
        // from growing.
        setVgrow(Priority.ALWAYS);
        return this;
    }

    /**
     * 在合适时候响应
     */
    public Row sometimesPriority() {
        setVgrow(Priority.SOMETIMES);
        return this;
    }

    /**
     * 从不响应
     */
    public Row neverPriority() {
        setVgrow(Priority.NEVER);
        return this;
    }

    /**
     * 构建行，默认居中
     */
    public static Row build() {
        return new Row(VPos.CENTER);
    }

    /**
     * 构建行
     *
     * @param align 对齐
     */
    public static Row build(VPos align) {
        return new Row(align);
    }
}
