/*
 * A read-only, wrapping TextArea styled to act as a label whose text can still be selected. When
 * the skin is created, its private fields are read by reflection to hide the vertical scroll bar,
 * keep the control's preferred height in step with the content height, and bind each paragraph
 * Text node's fill and alignment to this class's two properties. As a result, setTextFill and
 * setTextAlignment restyle both existing and later-added text. Losing focus clears any selection.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.java.ref.Ref;
import com.sun.javafx.scene.control.skin.Utils;

import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.ListChangeListener;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Skin;
import javafx.scene.control.TextArea;
import javafx.scene.control.skin.TextAreaSkin;
import javafx.scene.layout.Region;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class SelectableLabel extends TextArea implements TimiFXUI, TimiFXUI.Colorful {

    private static final String STYLE_CLASS = "selectable-label";

    private final ObjectProperty<Paint> textFillProperty = new SimpleObjectProperty<>(BLACK);
    private final ObjectProperty<TextAlignment> textAlignmentProperty = new SimpleObjectProperty<>(TextAlignment.LEFT);

    public SelectableLabel() {
        this("");
    }

    public SelectableLabel(String text) {
        super(text);
        setCursor(Cursor.TEXT);
        setEditable(false);
        setWrapText(true);
        setMaxWidth(Double.MAX_VALUE);
        setMinSize(Double.MIN_VALUE, Double.MIN_VALUE);
        setPrefHeight(0);
        // Preferred size starts at zero instead of TextArea's default rows; the height is raised
        // later from the skin's content height.
        setPrefSize(0, 0);
        getStyleClass().setAll(STYLE_CLASS, "minecraft-ae");
        // Clearing the selection on focus loss stops a highlight from staying visible after the
        // user clicks elsewhere.
        focusedProperty().addListener((obs, o, isFocused) -> {
            if (!isFocused) {
                deselect();
            }
        });
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        Skin<?> defaultSkin = super.createDefaultSkin();
        // The reflective reads below depend on TextAreaSkin's private fields, so any other skin is
        // returned untouched.
        if (!(defaultSkin instanceof TextAreaSkin skin)) {
            return defaultSkin;
        }
        try {
            // 隐藏垂直滚动条
            ScrollPane sp = Ref.getFieldValue(skin, "scrollPane", ScrollPane.class);
            sp.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            // 绑定高度
            if (sp.getContent() instanceof Region region) {
                region.heightProperty().addListener((obs, o, newHeight) -> {
                    // The height update is posted with runLater so it runs after the current pulse
                    // instead of changing layout from inside the listener.
                    Platform.runLater(() -> {
                        setPrefHeight(newHeight.doubleValue());
                    });
                });
            }
            // 文本段落
            Group paragraphNodes = Ref.getFieldValue(skin, "paragraphNodes", Group.class);
            // 监听动态文本
            paragraphNodes.getChildren().addListener((ListChangeListener<Node>) c -> {
                // Every change in the batch is read, so Text nodes added by later changes are
                // bound too.
                while (c.next()) {
                    if (c.wasAdded()) {
                        bindTextStyle(c.getAddedSubList());
                    }
                }
            });
            // 初始化文本样式
            bindTextStyle(paragraphNodes.getChildren());
            // 宽度增加时重新计算高度
            widthProperty().addListener((obs, oldValue, newValue) -> {
                // Only widening is handled here: going from 200 to 300 pixels recomputes the
                // height for the new wrap width, while narrowing grows the content region and
                // reaches the height listener above.
                if (oldValue.doubleValue() < newValue.doubleValue()) {
                    // The first paragraph's bounds type is used to measure the whole text at the
                    // current width.
                    if (paragraphNodes.getChildren().getFirst() instanceof Text text) {
                        setPrefHeight(Utils.computeTextHeight(getFont(), getText(), getWidth(), text.getBoundsType()));
                    }
                }
            });
        } catch (IllegalAccessException e) {
            // The checked reflection exception is rethrown unchecked, so skin creation fails
            // instead of returning a partly configured skin.
            throw new RuntimeException(e);
        }

        return defaultSkin;
    }

    /**
     * Binding rather than setting makes later changes to either property reach every bound Text
     * node.
     */
    private void bindTextStyle(List<? extends Node> list) {
        for (Node node : list) {
            if (node instanceof Text text) {
                text.fillProperty().bind(textFillProperty);
                text.textAlignmentProperty().bind(textAlignmentProperty);
            }
        }
    }

    public void setTextFill(Paint textFill) {
        // Text nodes pick this value up only once the skin has bound them; until then it is just
        // held in the property.
        this.textFillProperty.set(textFill);
    }

    public Paint getTextFill() {
        return this.textFillProperty.get();
    }

    public ObjectProperty<Paint> textFillProperty() {
        return this.textFillProperty;
    }

    public void setTextAlignment(TextAlignment textAlignment) {
        this.textAlignmentProperty.set(textAlignment);
    }

    public TextAlignment getTextAlignment() {
        return this.textAlignmentProperty.get();
    }

    public ObjectProperty<TextAlignment> textAlignmentProperty() {
        return this.textAlignmentProperty;
    }
}
