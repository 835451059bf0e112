/*
 * Extends GridPane column constraints with chained setters that each change one constraint and
 * return this, so a column is configured in one expression that starts from build. The constructor
 * is private, which leaves build and its overload as the only way to create one; the no-argument
 * form starts left-aligned.
 */
package com.quameria.fx.utils;

import javafx.geometry.HPos;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.Priority;

public class Column extends ColumnConstraints {

    /**
     * These are shared preset instances, so chaining a setter onto one of them changes it for
     * every place that uses it. KEY keeps the left-aligned defaults.
     */
    public static final Column KEY = build();
    /**
     * VALUE grows whenever spare width exists but does not stretch its content to the column
     * width; VALUE_FILL does stretch it.
     */
    public static final Column VALUE = build().notFill().alwaysPriority();
    public static final Column VALUE_FILL = build().fill().alwaysPriority();

    private Column(HPos align) {
        setHalignment(align);
    }

    /**
     * 设置最小宽度
     *
     * @param minWidth 最小宽度像素
     */
    public Column min(double minWidth) {
        setMinWidth(minWidth);
        return this;
    }

    /**
     * 设置最大宽度
     *
     * @param maxWidth 最大宽度像素
     */
    public Column max(double maxWidth) {
        setMaxWidth(maxWidth);
        return this;
    }

    /**
     * 设置首选宽度
     *
     * @param width 首选宽度像素
     */
    public Column width(double width) {
        setPrefWidth(width);
        return this;
    }

    /**
     * 设置百分比宽度
     *
     * @param percentWidth 百分比宽度
     */
    public Column percentWidth(double percentWidth) {
        setPercentWidth(percentWidth);
        return this;
    }

    /**
     * 是否填充宽度
     */
    public Column fill() {
        setFillWidth(true);
        return this;
    }

    /**
     * 是否不填充宽度
     */
    public Column notFill() {
        setFillWidth(false);
        return this;
    }

    /**
     * 是否左对齐
     *
     * @return this
     */
    public Column left() {
        setHalignment(HPos.LEFT);
        return this;
    }

    /**
     * 是否居中对齐
     *
     * @return this
     */
    public Column center() {
        setHalignment(HPos.CENTER);
        return this;
    }

    /**
     * 是否右对齐
     *
     * @return this
     */
    public Column right() {
        setHalignment(HPos.RIGHT);
        return this;
    }

    /**
     * 总是优先响应
     */
    public Column alwaysPriority() {
        // With hgrow ALWAYS the column takes extra width ahead of SOMETIMES columns.
        setHgrow(Priority.ALWAYS);
        return this;
    }

    /**
     * 在合适时候响应
     */
    public Column sometimesPriority() {
        setHgrow(Priority.SOMETIMES);
        return this;
    }

    /**
     * 从不响应
     */
    public Column neverPriority() {
        setHgrow(Priority.NEVER);
        return this;
    }

    /**
     * 构建列，默认左对齐
     */
    public static Column build() {
        return new Column(HPos.LEFT);
    }

    /**
     * 构建列
     *
     * @param align 对齐
     */
    public static Column build(HPos align) {
        return new Column(align);
    }
}
