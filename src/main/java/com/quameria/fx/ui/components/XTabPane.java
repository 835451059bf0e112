/*
 * Tab pane whose default skin is patched after creation. Private fields of TabPaneSkin are read
 * through Ref.getFieldValue to put a plus button in the tab header background and slide it to
 * follow the header width. The same lookup swaps each tab's close button graphic for an icon. The
 * plus button is exposed through the class-level getter, and no action is attached here.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.java.bean.CallbackArg;
import com.quameria.java.ref.Ref;

import java.util.List;

import javafx.animation.TranslateTransition;
import javafx.collections.ListChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.control.TabPane;
import javafx.scene.control.skin.TabPaneSkin;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import lombok.Getter;

/**
 * 替换关闭按钮图标，新增添加按钮
 *
 */
@Getter
public class XTabPane extends TabPane implements TimiFXUI, TimiFXUI.Colorful {

    /**
     * Plus button placed after the last tab header; callers attach its action.
     */
    protected final IconButton add = new IconButton(TimiFXIcon.fromName("PLUS")).withBackground();

    public XTabPane() {
        add.getStyleClass().add("border-rb");
        add.setPrefWidth(20);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        Skin<?> skin = super.createDefaultSkin();
        // The patch applies only to a TabPaneSkin; any other skin is returned unchanged.
        if (skin instanceof TabPaneSkin tabPaneSkin) {
            try {
                // A failed lookup of any of these fields is rethrown as RuntimeException, so skin
                // creation fails.
                StackPane tabHeaderArea = Ref.getFieldValue(tabPaneSkin, "tabHeaderArea", StackPane.class);
                StackPane headersRegion = Ref.getFieldValue(tabHeaderArea, "headersRegion", StackPane.class);
                StackPane headersBackground = Ref.getFieldValue(tabHeaderArea, "headerBackground", StackPane.class);

                TranslateTransition transition = new TranslateTransition();
                transition.setNode(add);
                transition.setDuration(Duration.millis(150));

                // When the headers widen, the button slides over 150 ms to the new right edge; for
                // example, a change from 200 to 300 animates from its current translateX to 300.
                // When they shrink, any running slide stops and the button jumps there at once.
                headersRegion.widthProperty().addListener((obs, oldWidth, newWidth) -> {
                    if (oldWidth.doubleValue() < newWidth.doubleValue()) {
                        transition.setFromX(add.getTranslateX());
                        transition.setToX(newWidth.intValue());
                        transition.play();
                    } else {
                        transition.stop();
                        add.setTranslateX(newWidth.intValue());
                    }
                });

                add.prefHeightProperty().bind(headersBackground.heightProperty());
                // Left alignment makes translateX an offset from the header background's left
                // edge.
                StackPane.setAlignment(add, Pos.CENTER_LEFT);

                headersBackground.getChildren().add(add);

                // For each tab header, the stock close button loses its style classes and gets a
                // mouse-transparent icon, so clicks still reach closeBtn and close the tab.
                CallbackArg<Node> resizeCloseButton = tabHeaderSkin -> {
                    try {
                        if (tabHeaderSkin instanceof StackPane tabHeaderPane) {
                            StackPane closeBtn = Ref.getFieldValue(tabHeaderSkin, "closeBtn", StackPane.class);
                            closeBtn.setPrefWidth(18);
                            closeBtn.getStyleClass().clear();

                            IconButton icon = new IconButton(TimiFXIcon.fromName("FAIL", GRAY));
                            icon.setAlignment(Pos.CENTER_LEFT);
                            icon.setMouseTransparent(true);
                            icon.prefWidthProperty().bind(closeBtn.widthProperty());
                            icon.minHeightProperty().bind(tabHeaderPane.heightProperty());
                            StackPane.setMargin(icon, new Insets(0, 12, 0, 0));

                            closeBtn.getChildren().add(icon);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                };
                // Headers that already exist are patched here; the listener below patches headers
                // added later.
                for (Node node : headersRegion.getChildren()) {
                    resizeCloseButton.handler(node);
                }
                headersRegion.getChildren().addListener((ListChangeListener<Node>) c -> {
                    // Every change in each notification is processed, so headers added by later
                    // changes in the same batch get the new close icon too.
                    while (c.next()) {
                        List<? extends Node> list = c.getAddedSubList();
                        for (int i = 0; i < list.size(); i++) {
                            resizeCloseButton.handler(list.get(i));
                        }
                    }
                });
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return skin;
    }
}
