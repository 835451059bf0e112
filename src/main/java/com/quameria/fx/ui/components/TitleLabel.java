package com.quameria.fx.ui.components;

import com.quameria.fx.ui.TimiFXUI;
import com.sun.javafx.scene.control.LabeledText;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.control.Label;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.LabelSkin;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Rectangle;

/**
 * 标题
 */
public class TitleLabel extends Label implements TimiFXUI {

    /** 文本与标线距离 */
    protected DoubleProperty spacing;
    /** 线条颜色 */
    protected ObjectProperty<Paint> lineColor = new SimpleObjectProperty<>(Colorful.BORDER);

    /**
     * 默认标题框
     */
    public TitleLabel() {
        this("");
    }

    /**
     * 默认标题框
     *
     * @param text 标题
     */
    public TitleLabel(String text) {
        super(text);
        spacing = new SimpleDoubleProperty(6);

        setMaxWidth(Double.MAX_VALUE);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        Skin<?> defaultSkin = super.createDefaultSkin();
        if (defaultSkin instanceof LabelSkin skin) {
            Rectangle line = new Rectangle();
            line.setHeight(1);
            line.fillProperty().bind(lineColor);
            // Moves the 1px line to the vertical middle of the label, less one pixel.
            line.translateYProperty().bind(heightProperty().multiply(0.5).subtract(1));

            // Assumes the skin already has at least one child; the label text comes last, after any
            // graphic. If the last child is not the label text, the line keeps zero width and no
            // horizontal offset.
            if (skin.getChildren().getLast() instanceof LabeledText text) {
                // The line fills the width left after the text (and any graphic before it) and the
                // spacing; for example 200 - 80 - 6 = 114.
                line.widthProperty().bind(Bindings.createDoubleBinding(() -> {
                    double textWidth = text.getLayoutBounds().getWidth();
                    return getWidth() - text.getLayoutX() - textWidth - spacing.get();
                }, spacing, widthProperty(), text.layoutXProperty(), text.layoutBoundsProperty()));
                line.translateXProperty().bind(Bindings.createDoubleBinding(() -> {
                    double textWidth = text.getLayoutBounds().getWidth();
                    return text.getLayoutX() + textWidth + spacing.get();
                }, spacing, text.layoutXProperty(), text.layoutBoundsProperty()));
            }
            // The skin can rebuild its children, so the line is put back at index 0. This keeps it
            // behind the text and stops it from being added twice.
            skin.getChildren().addListener((ListChangeListener<Object>) c -> {
                if (skin.getChildren().getFirst() != line) skin.getChildren().addFirst(line);
            });
            skin.getChildren().addFirst(line);
        }
        return defaultSkin;
    }

    public Paint getLineColor() {
        return lineColor.get();
    }

    public void setLineColor(Paint lineColor) {
        this.lineColor.set(lineColor);
    }

    public ObjectProperty<Paint> lineColorProperty() {
        return lineColor;
    }

    public double getSpacing() {
        return spacing.get();
    }

    public void setSpacing(double spacing) {
        this.spacing.set(spacing);
    }

    public DoubleProperty spacingProperty() {
        return spacing;
    }
}
