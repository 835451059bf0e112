/*
 * Shared UI base that components implement to reach its members directly. It has a language map
 * chosen once from the default locale, factories for gray key labels and menu separators, and
 * nested constant groups of colours, backgrounds, borders and shadows. The map is a constant built
 * on first access, so Locale.setDefault must run before any UI text is read, as
 * TimiFXExamples.main does. Each constant is built once and the same instance is shared by every
 * node that uses it.
 */
package com.quameria.fx.ui;

import com.quameria.fx.utils.BgFill;
import com.quameria.fx.utils.BorderStroke;
import com.quameria.java.bean.Language;
import com.quameria.lang.mapper.LanguageMap;
import com.quameria.lang.mapper.ResourcesLanguageMap;

import java.util.Locale;

import javafx.scene.control.Label;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.effect.BlurType;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Background;
import javafx.scene.layout.Border;
import javafx.scene.paint.Color;

/**
 * TimiFX 界面基础
 * <p>
 * 多语言映射，常用颜色、背景、边框和阴影
 */
public interface TimiFXUI {

    /**
     * 多语言映射
     * <p>
     * 语言为首次读取时 {@link Locale#getDefault()} 的语言，没有对应语言时为第一个
     * {@link Language.Enum}；语言文件为 timifx/language/{语言}.properties
     */
    LanguageMap MULTILINGUAL = multilingual();

    /**
     * 加载多语言映射
     *
     * @return 语言映射
     */
    private static LanguageMap multilingual() {
        // The first constant is the fallback. The loop replaces it with the first constant whose
        // locale has the same language code as the default locale, ignoring country: a default of
        // zh_CN matches a constant whose locale language is zh.
        Language.Enum language = Language.Enum.values()[0];
        for (Language.Enum value : Language.Enum.values()) {
            if (value.getLocale().getLanguage().equals(Locale.getDefault().getLanguage())) {
                language = value;
                break;
            }
        }
        ResourcesLanguageMap map = new ResourcesLanguageMap(language);
        map.load("timifx/language/%s.properties");
        return map;
    }

    /**
     * 键标签（表格的键列）
     *
     * @param text 文本
     * @return 标签
     */
    static Label label(String text) {
        Label label = new Label(text);
        // Gray text sets the key column apart from the values beside it in two-column grids such
        // as AbstractDemoPane's.
        label.setTextFill(Colorful.GRAY);
        return label;
    }

    /**
     * 菜单分隔
     *
     * @return 分隔菜单项
     */
    static SeparatorMenuItem sep() {
        // A new item is returned on every call because a menu item can sit in only one menu at a
        // time.
        return new SeparatorMenuItem();
    }

    /**
     * 颜色
     */
    interface Colorful {

        /**
         * Parsed from CSS hex strings, where a three-digit form repeats each digit, so #666 is the
         * same colour as #666666.
         */
        Color BLACK = Color.valueOf("#000");
        Color WHITE = Color.valueOf("#FFF");
        Color GRAY = Color.valueOf("#666");
        Color GRAY_WHITE = Color.valueOf("#EEE");
        Color RED = Color.valueOf("#E53935");
        Color ORANGE = Color.valueOf("#FB8C00");
        Color GREEN = Color.valueOf("#43A047");
        Color ICON = Color.valueOf("#333");
        Color ICON_HOVER = Color.valueOf("#999");
        Color BORDER = Color.valueOf("#ACACAC");
        Color FOCUSED_DEFAULT = Color.valueOf("#0078D7");
        Color FOCUSED_LIGHT = Color.valueOf("#CCE8FF");
        Color FOCUSED_DARK = Color.valueOf("#005499");
    }

    /**
     * 背景
     */
    interface BG {

        /**
         * Background is immutable, so one instance can back many nodes at once.
         */
        Background DEFAULT = new BgFill("#F4F4F4").build();
        Background TITLE = new BgFill("#E6E6E6").build();
        /** 自上而下渐变的标题背景 */
        Background TITLE_FILL = new BgFill("#FFF", "#E6E6E6").toBottom().build();
        Background WHITE = new BgFill(Colorful.WHITE).build();
        Background TRANSPARENT = new BgFill(Color.TRANSPARENT).build();
    }

    /**
     * 边框（宽 1）
     */
    interface Stroke {

        /**
         * The constants differ only in the four side widths passed to width; DEFAULT and TP pass
         * no widths and keep the builder's own.
         */
        Border DEFAULT = new BorderStroke(Colorful.BORDER).build();
        Border TOP = new BorderStroke(Colorful.BORDER).width(1, 0, 0, 0).build();
        Border RIGHT = new BorderStroke(Colorful.BORDER).width(0, 1, 0, 0).build();
        Border BOTTOM = new BorderStroke(Colorful.BORDER).width(0, 0, 1, 0).build();
        Border LEFT = new BorderStroke(Colorful.BORDER).width(0, 0, 0, 1).build();
        /** 除左侧外各边 */
        Border EX_LEFT = new BorderStroke(Colorful.BORDER).width(1, 1, 1, 0).build();
        /** 透明，占位与 DEFAULT 同宽 */
        Border TP = new BorderStroke(Color.TRANSPARENT).build();
    }

    /**
     * 阴影
     */
    interface Shadow {

        /** 弹出层 */
        DropShadow POPUP = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, .25), 12, 0, 0, 2);
        /** 图像 */
        DropShadow IMAGE = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, .3), 6, 0, 0, 0);
        /** 向下 */
        DropShadow DOWN = new DropShadow(BlurType.GAUSSIAN, Color.rgb(0, 0, 0, .2), 6, 0, 0, 3);
    }
}
