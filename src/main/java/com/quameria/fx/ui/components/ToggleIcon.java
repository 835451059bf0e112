/*
 * A toggle button that shows one icon node, or one node per state, with a highlight background
 * while selected. Every constructor leads to the two-node form, which binds the graphic and the
 * background to the selected state. Padding is bound to the text, the autoSize flag and the skin.
 * Insets scaled from the font size are computed when the default skin is created. The binding then
 * picks icon-only insets, icon-and-text insets, or none when autoSize is on.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.TimiFX;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.utils.BgFill;
import com.quameria.java.TimiJava;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.control.ToggleButton;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;

/**
 * 选中/取消选中图标
 */
public class ToggleIcon extends ToggleButton implements TimiFXUI {

    private static final String STYLE_CLASS = "toggle-icon";
    /**
     * A fixed fill for the selected state, shared by all instances.
     */
    private static final Background BG_SELECTED = new BgFill("#99D1FF").build();

    protected final Node selected;
    protected final Node otherwise;
    protected final BooleanProperty autoSize;

    /**
     * Null until createDefaultSkin runs; the padding binding uses empty insets meanwhile.
     */
    private Insets iconPadding;
    private Insets iconTextPadding;

    public ToggleIcon(Image img) {
        this(img, img);
    }

    public ToggleIcon(Image selectedImg, Image otherwiseImg) {
        this(new ImageView(selectedImg), new ImageView(otherwiseImg));
    }

    public ToggleIcon(String svg) {
        this(new SVGIcon(svg));
    }

    public ToggleIcon(String selectedSVG, String otherwiseSVG) {
        this(new SVGIcon(selectedSVG), new SVGIcon(otherwiseSVG));
    }

    public ToggleIcon(SVGIcon icon) {
        this(icon, icon);
    }

    public ToggleIcon(Node icon) {
        this(icon, icon);
    }

    public ToggleIcon(Node selected, Node otherwise) {
        this.selected = selected;
        this.otherwise = otherwise;
        autoSize = new SimpleBooleanProperty(false);
        // A single node is set once, while two nodes swap as the selection changes.
        if (selected == otherwise) {
            setGraphic(selected);
        } else {
            otherwise.getStyleClass().add("icon");
            graphicProperty().bind(Bindings.when(selectedProperty()).then(selected).otherwise(otherwise));
        }
        // Added once here, so a shared node is not given the class twice.
        selected.getStyleClass().add("icon");

        TimiFX.hoverOpacity(this);

        // setAll drops the ToggleButton's default style class.
        getStyleClass().setAll("minecraft-ae", STYLE_CLASS);
        setAlignment(Pos.CENTER);
        setMaxHeight(Double.MAX_VALUE);
        backgroundProperty().bind(Bindings.when(selectedProperty())
            .then(BG_SELECTED)
            .otherwise(BG.TRANSPARENT)
        );
        // skinProperty is a dependency, so the binding re-evaluates once the skin, and with it the
        // two insets, has been set.
        paddingProperty().bind(Bindings.createObjectBinding(() -> {
            if (autoSize.get()) {
                return Insets.EMPTY;
            } else if (TimiJava.isEmpty(getText())) {
                return iconPadding == null ? Insets.EMPTY : iconPadding;
            } else {
                return iconTextPadding == null ? Insets.EMPTY : iconTextPadding;
            }
        }, textProperty(), autoSize, skinProperty()));
    }

    public ToggleIcon withBackground() {
        return withBackground(null);
    }

    public ToggleIcon withBackground(String borderClass) {
        getStyleClass().add("bg-button");
        if (TimiJava.isNotEmpty(borderClass)) getStyleClass().add(borderClass);
        setAlignment(Pos.CENTER);
        // Unbinding stops the selection from driving the background. The value it had at that
        // moment stays until something else sets it.
        backgroundProperty().unbind();
        return this;
    }

    public ToggleIcon autoSize() {
        autoSize.set(true);
        return this;
    }

    public boolean isAutoSize() {
        return autoSize.get();
    }

    public void setAutoSize(boolean autoSize) {
        this.autoSize.set(autoSize);
    }

    public BooleanProperty autoSizeProperty() {
        return autoSize;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        Skin<?> defaultSkin = super.createDefaultSkin();
        // For font size 13: h = 4.966, v = 3.9728 and tv = 2.9796. An icon alone gets 3.9728 on
        // every side; with text shown it gets 2.9796 top and bottom and 4.966 left and right.
        double h = getFont().getSize() * 0.382;
        double v = h * 0.8;
        double tv = h * 0.6;
        iconPadding = new Insets(v);
        iconTextPadding = new Insets(tv, h, tv, h);
        return defaultSkin;
    }
}
