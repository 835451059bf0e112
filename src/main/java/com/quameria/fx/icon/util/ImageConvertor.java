package com.quameria.fx.icon.util;

import java.awt.image.BufferedImage;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

/**
 * JavaFX 与 AWT 图像转换
 */
public class ImageConvertor {

    private ImageConvertor() {}

    /**
     * JavaFX Image 转为 AWT BufferedImage
     *
     * @param image JavaFX 图像
     * @return AWT 图像
     */
    public static BufferedImage toAWTImage(Image image) {
        // A null target makes SwingFXUtils allocate a new BufferedImage that matches the image's
        // size.
        return SwingFXUtils.fromFXImage(image, null);
    }
}
