package com.quameria.fx.ui.components;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.java.TimiJava;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;

/**
 * 图标按钮
 * <p>
 * 标记样式：icon-button
 */
public class IconButton extends Button implements TimiFXUI {

    private static final String STYLE_CLASS = "icon-button";

    public IconButton(Node graphic) {
        // No text, only the graphic.
        super(null, graphic);
        // The "icon" style class goes on the graphic, apart from the button's own "icon-button".
        graphic.getStyleClass().add("icon");

        getStyleClass().add(STYLE_CLASS);
        setAlignment(Pos.CENTER);
        setPadding(new Insets(4));
        // Set from code, so the stock button chrome stays off and only the icon shows; the
        // stylesheet's bg-button rules from withBackground still apply over it.
        setBackground(BG.TRANSPARENT);
    }

    public IconButton withBackground() {
        return withBackground(null);
    }

    public IconButton withBackground(String borderClass) {
        // Each call appends again, so calling this twice lists "bg-button" twice.
        getStyleClass().add("bg-button");
        // A null or empty borderClass adds only "bg-button".
        if (TimiJava.isNotEmpty(borderClass)) getStyleClass().add(borderClass);
        setAlignment(Pos.CENTER);
        return this;
    }
}
