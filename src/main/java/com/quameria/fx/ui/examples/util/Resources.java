/*
 * Loads the 64x64 icon of the example program once, when the class is first initialized; the class
 * cannot be instantiated.
 */
package com.quameria.fx.ui.examples.util;

import javafx.scene.image.Image;

/**
 * 示例程序资源
 */
public final class Resources {

    /** 程序图标 64x64 */
    public static final Image ICON_X64 = new Image(Resources.class.getResourceAsStream("/timifx/examples/icon_x64.png"));

    private Resources() {}
}
