package com.quameria.fx.ui.examples.component;

import javafx.scene.layout.BorderPane;

/**
 * 页面基类
 */
public abstract class AbstractPane extends BorderPane {

    public AbstractPane() {
        // A page leaves the scene when the sidebar switches to another page.
        sceneProperty().addListener((obs, o, scene) -> {
            // This fires on every removal, so onHide runs each time the page is left, not once.
            if (scene == null) {
                onHide();
            }
        });
    }

    /**
     * 离开页面时调用，默认无操作
     */
    protected void onHide() {}
}
