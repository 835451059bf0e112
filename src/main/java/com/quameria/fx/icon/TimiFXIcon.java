package com.quameria.fx.icon;

import com.quameria.fx.icon.util.ImageConvertor;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import javax.imageio.ImageIO;

/**
 * JavaFX 图标
 * <p>
 * 将 .ttf 字库的代码块转为 Text 或
 * Image。
 */
public class TimiFXIcon {

    /**
     * 默认颜色
     */
    public static final Paint COLOR = Paint.valueOf("#333");

    /**
     * 字库文件位置
     */
    public static final String FONT_PATH = "font/timi-icon.ttf";

    /**
     * 名称映射文件位置
     */
    private static final String NAME_MAPPING_PATH = "font/timi-icon.mapping";

    /**
     * 默认样式类型
     */
    private static final String STYLE_CLASS = "timi-icon";

    /**
     * 字库字节流
     */
    private static byte[] bytes;

    /**
     * 画布
     */
    private static final Canvas CANVAS = new Canvas();

    /**
     * 画布画笔
     */
    private static final GraphicsContext G2D = CANVAS.getGraphicsContext2D();

    /**
     * 字号映射
     */
    private static final Map<Integer, Font> FONT_MAPPING = new HashMap<>();

    /**
     * 名称映射
     */
    private static Map<String, Character> nameMapping;

    private TimiFXIcon() {}

    /**
     * 加载名称映射
     */
    private static synchronized void loadMapping() {
        // Synchronized lazy load, so the mapping is read at most once even with concurrent
        // callers; a failure leaves it null, and the next call tries again.
        if (nameMapping == null) {
            try {
                final InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(NAME_MAPPING_PATH);
                if (is == null) {
                    throw new NullPointerException("not found /" + NAME_MAPPING_PATH + " file");
                }
                final ObjectInputStream ois = new ObjectInputStream(is);
                // The resource must hold a Java-serialized Map<String, Character>; any other
                // content fails here as a ClassCastException or a read error.
                nameMapping = (Map<String, Character>) ois.readObject();
                ois.close();
                is.close();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * 获取名称映射
     *
     * @return 映射哈希表
     */
    public static Map<String, Character> getNameMapping() {
        loadMapping();
        // Returns a copy, so callers cannot change the shared mapping.
        return new HashMap<>(nameMapping);
    }

    /**
     * 获取字库输入流文件
     *
     * @return 字库文件内容输入流
     */
    public static InputStream getInputStream() {
        // Not synchronized; concurrent first calls may each read the font file, and the last one
        // wins. Each call returns a fresh stream over the cached bytes, so streams are never
        // shared.
        if (bytes == null) {
            try {
                final InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(FONT_PATH);
                if (is == null) {
                    throw new NullPointerException("not found /" + FONT_PATH + " file");
                }
                bytes = is.readAllBytes();
                is.close();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return new ByteArrayInputStream(bytes);
    }

    /**
     * 读取字号映射
     *
     * @param size 字号
     * @return 字体
     */
    public static synchronized Font getFont(int size) {
        // Fonts are cached per size; a fresh stream is needed for each loadFont call because it
        // consumes its input.
        if (FONT_MAPPING.containsKey(size)) {
            return FONT_MAPPING.get(size);
        }
        final Font font = Font.loadFont(getInputStream(), size);
        FONT_MAPPING.put(size, font);
        return font;
    }

    /**
     * 名称转为字符
     *
     * @param name 字符名称
     * @return 字符
     */
    public static char toChar(String name) {
        // The mapping keys are looked up in lower case, so names match case-insensitively; an
        // unknown name throws instead of returning a default.
        if (nameMapping == null) {
            loadMapping();
        }
        final Character c = nameMapping.get(name.toLowerCase());
        if (c == null) {
            throw new NullPointerException("not found char from the name: " + name);
        }
        return c;
    }

    /**
     * 从名称创建 Text 节点
     *
     * <p>
     * 字号：16<br>
     * 颜色：{@link #COLOR}<br>
     * 样式类：{@link #STYLE_CLASS}
     *
     * @param name 字符名称
     * @return Text 节点
     */
    public static Text fromName(String name) {
        return fromName(name, 16, COLOR);
    }

    /**
     * 从名称创建 Text 节点
     *
     * <p>
     * 颜色：{@link #COLOR}<br>
     * 样式类：{@link #STYLE_CLASS}
     *
     * @param name 字符名称
     * @param size 字号
     * @return Text 节点
     */
    public static Text fromName(String name, int size) {
        return fromName(name, size, COLOR);
    }

    /**
     * 从名称创建 Text 节点
     *
     * <p>
     * 字号：16<br>
     * 样式类：{@link #STYLE_CLASS}
     *
     * @param name 字符名称
     * @param fill 颜色
     * @return Text 节点
     */
    public static Text fromName(String name, Paint fill) {
        return fromName(name, 16, fill);
    }

    /**
     * 从名称创建 Text 节点
     *
     * <p>样式类：{@link #STYLE_CLASS}
     *
     * @param name 字符名称
     * @param size 字号
     * @param fill 颜色
     * @return Text 节点
     */
    public static Text fromName(String name, int size, Paint fill) {
        return fromChar(toChar(name), size, fill);
    }

    /**
     * 从字符创建 Text 节点
     *
     * <p>
     * 字号：16<br>
     * 颜色：{@link #COLOR}<br>
     * 样式类：{@link #STYLE_CLASS}
     *
     * @param c 字符
     * @return Text 节点
     */
    public static Text fromChar(char c) {
        return fromChar(c, 16, COLOR);
    }

    /**
     * 从字符创建 Text 节点
     *
     * <p>
     * 颜色：{@link #COLOR}<br>
     * 样式类：{@link #STYLE_CLASS}
     *
     * @param c 字符
     * @param size 字号
     * @return Text 节点
     */
    public static Text fromChar(char c, int size) {
        return fromChar(c, size, COLOR);
    }

    /**
     * 从字符创建 Text 节点
     *
     * <p>
     * 字号：16<br>
     * 样式类：{@link #STYLE_CLASS}
     *
     * @param c 字符
     * @param fill 颜色
     * @return Text 节点
     */
    public static Text fromChar(char c, Paint fill) {
        return fromChar(c, 16, fill);
    }

    /**
     * 从字符创建 Text 节点
     *
     * <p>
     * 样式类：{@link #STYLE_CLASS}
     *
     * @param c 字符
     * @param size 字号
     * @param fill 颜色
     * @return Text 节点
     */
    public static Text fromChar(char c, int size, Paint fill) {
        final Text text = new Text(String.valueOf(c));
        // setAll replaces any existing style classes, leaving only STYLE_CLASS.
        text.getStyleClass().setAll(STYLE_CLASS);
        text.setFont(getFont(size));
        text.setFill(fill);
        return text;
    }

    /**
     * 从名称创建 Image
     *
     * <p>
     * 字号：16<br>
     * 颜色：{@link #COLOR}
     *
     * @param name 字符名称
     * @return Image
     */
    public static Image imageFromName(String name) {
        return imageFromName(name, 16, COLOR);
    }


    /**
     * 从名称创建 Image
     *
     * <p>字号：16
     *
     * @param name 字符名称
     * @param fill 颜色
     * @return Image
     */
    public static Image imageFromName(String name, Paint fill) {
        return imageFromName(name, 16, fill);
    }

    /**
     * 从名称创建 Image
     *
     * <p>颜色：{@link #COLOR}
     *
     * @param name 字符名称
     * @param size 字号
     * @return Image
     */
    public static Image imageFromName(String name, int size) {
        return imageFromName(name, size, COLOR);
    }

    /**
     * 从名称创建 Image
     *
     * @param name 字符名称
     * @param size 字号
     * @param fill 颜色
     * @return Image
     */
    public static Image imageFromName(String name, int size, Paint fill) {
        return imageFromChar(toChar(name), size, fill);
    }

    /**
     * 从字符创建 Image
     *
     * <p>
     * 字号：16<br>
     * 颜色：{@link #COLOR}
     *
     * @param c 字符
     * @return Image
     */
    public static Image imageFromChar(char c) {
        return imageFromChar(c, 16, COLOR);
    }

    /**
     * 从字符创建 Image
     *
     * <p>颜色：{@link #COLOR}
     *
     * @param c 字符
     * @param size 字号
     * @return Image
     */
    public static Image imageFromChar(char c, int size) {
        return imageFromChar(c, size, COLOR);
    }

    /**
     * 从字符创建 Image
     *
     * <p>字号：16
     *
     * @param c 字符
     * @param fill 颜色
     * @return Image
     */
    public static Image imageFromChar(char c, Paint fill) {
        return imageFromChar(c, 16, fill);
    }

    /**
     * 从字符创建 Image
     *
     * @param c 字符
     * @param size 字号
     * @param fill 颜色
     * @return Image
     */
    public static Image imageFromChar(char c, int size, Paint fill) {
        // The canvas and graphics context are one shared static instance, so this must run on the
        // FX thread and never concurrently; every call resizes and clears it first.
        CANVAS.setWidth(size);
        CANVAS.setHeight(size);
        G2D.clearRect(0, 0, CANVAS.getWidth(), CANVAS.getHeight());
        G2D.setFont(getFont(size));
        G2D.setFill(fill);
        // The baseline is lifted by one sixteenth of the size so descenders stay inside the
        // square. E.g. size 16 draws at y = 15.
        G2D.fillText(String.valueOf(c), 0, size - size / 16D);
        final SnapshotParameters sp = new SnapshotParameters();
        // Without a transparent fill the snapshot would have the default white background.
        sp.setFill(Color.TRANSPARENT); // 加入背景透明
        return CANVAS.snapshot(sp, null);
    }

    /**
     * 从名称创建 Icon
     *
     * <p>
     * 一般用于标题栏图标
     * <p>
     * 字号：16<br>
     * 颜色：{@link #COLOR}
     *
     * @param name 字符名称
     * @return Icon
     */
    public static Image iconFromName(String name) {
        return iconFromName(name, COLOR);
    }

    /**
     * 从名称创建 Icon
     * <p>
     * 一般用于标题栏图标，大小：16X16
     *
     * @param name 字符名称
     * @param fill 颜色
     * @return Icon
     */
    public static Image iconFromName(String name, Paint fill) {
        // Round-trips through a PNG encoding, producing a new Image that no longer shares pixels
        // with the canvas snapshot.
        try {
            final BufferedImage bImage = ImageConvertor.toAWTImage(imageFromName(name, fill));
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ImageIO.write(bImage, "PNG", baos);
            bImage.flush();
            baos.flush();
            baos.close();
            return new Image(new ByteArrayInputStream(baos.toByteArray()));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

}
