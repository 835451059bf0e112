/*
 * An SVGPath shape whose path data and fill are fixed at construction; every constructor funnels
 * into the (String, Paint) one, and renew builds a separate node with the same path and paint.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.ui.TimiFXUI;

import javafx.scene.paint.Paint;
import javafx.scene.shape.SVGPath;

/**
 * SVG 图标
 */
public class SVGIcon extends SVGPath implements TimiFXUI, TimiFXUI.Colorful {

    private final Paint color;
    private final String path;

    public SVGIcon(String path) {
        this(path, ICON);
    }

    public SVGIcon(String path, String color) {
        this(path, Paint.valueOf(color));
    }

    public SVGIcon(Paint color, String path) {
        this(path, color);
    }

    public SVGIcon(String path, Paint color) {
        this.path = path;
        this.color = color;
        setFill(color);
        setContent(path);
    }

    /**
     * 新建实例
     */
    public SVGIcon renew() {
        // A JavaFX node can sit in only one parent at a time, so a fresh instance lets the same
        // icon appear in several places.
        return new SVGIcon(path, color);
    }
}
