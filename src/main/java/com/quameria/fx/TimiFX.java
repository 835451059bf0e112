/*
 * JavaFX helpers: static methods that share no state. They convert colors to and from 0xRRGGBBAA
 * text, scale the numbers in SVG path strings, and place windows so their center sits at 0.382 of
 * the owner's or screen's height. The placement methods fall back in a chain: owner, then primary
 * screen, then centerOnScreen. Other methods raise windows to the front, swap style classes with a
 * boolean, add hover effects, and reach a control skin's VirtualFlow by reflection to scroll or
 * detect the bottom. doRestart registers a command with OS and then stops the application.
 */
package com.quameria.fx;

import com.quameria.fx.utils.ScreenFX;
import com.quameria.java.bean.Callback;
import com.quameria.java.ref.Ref;
import com.quameria.utils.Calc;
import com.quameria.utils.OS;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.skin.VirtualFlow;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.stage.PopupWindow;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public final class TimiFX {

    // 消费掉已选 ToggleButton 的鼠标点击事件（防止被取消选中）
    public static final EventHandler<MouseEvent> EVENT_CONSUME_TG_BTN = e -> {
        Object source = e.getSource();
        // Clicks on unselected buttons, or on sources that are not ToggleButtons, pass through
        // untouched.
        if (source instanceof ToggleButton btn && btn.isSelected()) {
            e.consume();
        }
    };

    /**
     * 获取 HEX 颜色代码
     *
     * @param color 颜色
     * @return 0xRRGGBBAA
     */
    public static String toHexString(Color color) {
        // Each channel from 0..1 is rounded to 0..255 and shifted into its own byte, so adding
        // them equals OR-ing them. Opaque red gives 0xFF000000 + 255, which is negative as an int,
        // but %08X prints it as "0xFF0000FF".
        int r = Calc.round(color.getRed() * 255) << 24;
        int g = Calc.round(color.getGreen() * 255) << 16;
        int b = Calc.round(color.getBlue() * 255) << 8;
        int a = Calc.round(color.getOpacity() * 255);
        return String.format("0x%08X", r + g + b + a);
    }

    /**
     * 从 16 进制 RGBA 代码解析 JavaFX 颜色
     *
     * @param hexColorString 0xRRGGBBAA
     * @return JavaFX 支持的颜色
     */
    public static Color fromHexString(String hexColorString) {
        // Reads the same 0xRRGGBBAA form that toHexString produces.
        return Color.valueOf(hexColorString);
    }

    /**
     * 重设 SVG 图形大小
     *
     * @param svg SVG 路径代码
     * @param scale 缩放大小
     * @return 调整大小后的 SVG 路径代码
     */
    public static String resizeSVG(String svg, double scale) {
        // Every number, "5", "0.5" or "12.5", is scaled; a minus sign is left in place.
        Pattern compile = Pattern.compile("\\d*\\.?\\d+");
        // Numbers are matched by the pattern alone, so command letters and separators stay as they
        // are.
        Matcher matcher = compile.matcher(svg);
        return matcher.replaceAll(matchResult -> {
            double d = Double.parseDouble(matchResult.group()) * scale;
            // Whole results print without decimals and others with two, using Locale.ROOT so the
            // separator is always a dot. Example at scale 2: "M5 0.5" becomes "M10 1"; at scale
            // 0.3, 12.5 becomes "3.75".
            if (d % 1 == 0) {
                return String.valueOf((int) d);
            }
            return String.format(Locale.ROOT, "%.2f", d);
        });
    }

    /**
     * 窗体居中（视觉中点提高至 0.382）
     *
     * @param owner 参考窗体
     * @param window 被定位窗体
     */
    public static void relativeCenter(Window owner, Window window) {
        // The window is centered horizontally on the owner, and its vertical center is placed at
        // 0.382 of the owner's height.
        double x = owner.getX() + owner.getWidth() * 0.5 - window.getWidth() * 0.5;
        double y = owner.getY() + owner.getHeight() * 0.382 - window.getHeight() * 0.5;
        // If y lands above the owner's top edge, adding idle moves it to exactly 30 px below that
        // edge. Example: owner y=100, height 200, window height 300 gives y=26.4, idle=103.6, and
        // a final y of 130.
        double idle = Math.abs(owner.getY() + 30 - y);
        if (y < owner.getY()) {
            y = y + idle;
        }
        // A position off every screen is replaced by placement on the primary screen.
        if (ScreenFX.outOfScreen(x, y)) {
            relativeCenter4PrimaryScreen(window);
            return;
        }
        window.setX(x);
        window.setY(y);
    }

    /**
     * 推荐相对居中坐标到主显示器
     *
     * @param stage 被相对居中的窗体
     */
    public static void relativeCenter4PrimaryScreen(Window stage) {
        relativeCenter4Screen(ScreenFX.primary, stage);
    }

    /**
     * 推荐相对居中坐标到屏幕
     *
     * @param screen 指定的屏幕
     * @param stage 被相对居中的窗体
     */
    public static void relativeCenter4Screen(Screen screen, Window stage) {
        if (screen == null) {
            relativeCenter4PrimaryScreen(stage);
        } else {
            Rectangle2D r2d = screen.getBounds();
            // Same 0.382 placement and 30 px top clamp as relativeCenter, but against the screen
            // bounds.
            double x = r2d.getMinX() + r2d.getWidth() * 0.5 - stage.getWidth() * 0.5;
            double y = r2d.getMinY() + r2d.getHeight() * 0.382 - stage.getHeight() * 0.5;
            double idle = Math.abs(r2d.getMinY() + 30 - y);
            if (y < r2d.getMinY()) {
                y = y + idle;
            }
            // An unsized window yields NaN coordinates, so positioning is left to centerOnScreen.
            if (Double.isNaN(x) || Double.isNaN(y)) {
                stage.centerOnScreen();
            } else {
                stage.setX(x);
                stage.setY(y);
            }
        }
    }

    /**
     * 窗体居中并最前显示
     *
     * @param owner 父窗体
     * @param window 被定位窗体
     */
    public static void showCenter(Window owner, Window window) {
        // Only a hidden window is repositioned here, so calling this on an open window does not
        // move it.
        if (!window.isShowing()) {
            relativeCenter(owner, window);
        }
        // If the coordinates are still NaN, an onShown wrapper runs any previous handler first,
        // then sizes the window to its scene and centers it once real sizes exist.
        if (Double.isNaN(window.getX()) || Double.isNaN(window.getY())) {
            EventHandler<WindowEvent> onShown = window.getOnShown();
            window.setOnShown(e -> {
                if (onShown != null) {
                    onShown.handle(e);
                }
                window.sizeToScene();
                relativeCenter(owner, window);
            });
        }
        // Stages are shown and raised, popups are shown against the owner, and other Window types
        // are only positioned.
        if (window instanceof Stage stage) {
            requestTop(stage);
        } else if (window instanceof PopupWindow popupWindow) {
            popupWindow.show(owner);
        }
    }

    /**
     * 请求窗体最前显示
     *
     * @param stage 窗体
     */
    public static void requestTop(Stage stage) {
        // The window is de-iconified, then pinned on top, focused and unpinned, which brings it
        // forward without leaving it always on top.
        stage.show();
        if (stage.isIconified()) {
            stage.setIconified(false);
        }
        stage.setAlwaysOnTop(true);
        stage.requestFocus();
        stage.setAlwaysOnTop(false);
    }

    /**
     * 随 booleanProperty 的布尔值来切换样式类
     *
     * @param node 控件
     * @param booleanProperty 被监听的布尔值属性
     * @param onTrue 收到 true 时添加的样式类
     * @param onFalse 收到 false 时添加的样式类
     */
    public static void toggleStyleClass(Node node, ReadOnlyBooleanProperty booleanProperty, String onTrue, String onFalse) {
        // The current state is applied at once so the node is correct before the first change;
        // each branch removes the opposite class before adding the matching one.
        if (booleanProperty.get()) {
            node.getStyleClass().remove(onFalse);
            node.getStyleClass().add(onTrue);
        } else {
            node.getStyleClass().remove(onTrue);
            node.getStyleClass().add(onFalse);
        }
        booleanProperty.addListener((obs, o, isTrue) -> {
            if (isTrue) {
                node.getStyleClass().remove(onFalse);
                node.getStyleClass().add(onTrue);
            } else {
                node.getStyleClass().remove(onTrue);
                node.getStyleClass().add(onFalse);
            }
        });
    }

    /**
     * 随 booleanBinding 的布尔值来切换样式类
     *
     * @param node 控件
     * @param booleanBinding 被监听的布尔值属性
     * @param onTrue 收到 true 时添加的样式类
     * @param onFalse 收到 false 时添加的样式类
     */
    public static void toggleStyleClass4Binding(Node node, BooleanBinding booleanBinding, String onTrue, String onFalse) {
        // Same as toggleStyleClass, for a binding; the listener keeps it evaluated on each change.
        if (booleanBinding.get()) {
            node.getStyleClass().remove(onFalse);
            node.getStyleClass().add(onTrue);
        } else {
            node.getStyleClass().remove(onTrue);
            node.getStyleClass().add(onFalse);
        }
        booleanBinding.addListener((obs, o, isTrue) -> {
            if (isTrue) {
                node.getStyleClass().remove(onFalse);
                node.getStyleClass().add(onTrue);
            } else {
                node.getStyleClass().remove(onTrue);
                node.getStyleClass().add(onFalse);
            }
        });
    }

    /**
     * 将控件悬浮时的透明度改为 0.7
     *
     * @param node 控件
     */
    public static void hoverOpacity(Node node) {
        hoverOpacity(node, node);
    }

    /**
     * 将控件悬浮时的透明度改为 0.7
     *
     * @param handler 悬浮对象
     * @param node 控件
     */
    public static void hoverOpacity(Node handler, Node node) {
        // This binds opacity, so it cannot be set elsewhere while bound; handler and node can
        // differ, for example a row's hover fading one icon.
        node.opacityProperty().bind(Bindings.when(handler.hoverProperty()).then(0.7).otherwise(1));
    }

    /**
     * 将控件悬浮时自动聚焦
     *
     * @param node 控件
     */
    public static void hoverFocus(Node node) {
        // Focus is requested on entering; leaving does not move focus away.
        node.hoverProperty().addListener((obs, o, isHover) -> {
            if (isHover) {
                node.requestFocus();
            }
        });
    }

    /**
     * 将滚动控件滚动到指定位置至可视区域中点
     *
     * @param control 滚动窗格控件
     * @param index 位置
     */
    public static void scrollToCenter(Control control, int index) {
        try {
            // A control not yet skinned, usually not yet shown, is silently ignored.
            if (control.getSkin() == null) {
                return;
            }
            // Reads the skin's field named "flow" through Ref; skins without a VirtualFlow there
            // are rejected.
            VirtualFlow<?> flow = Ref.getFieldValue(control.getSkin(), "flow", VirtualFlow.class);
            if (flow == null) {
                throw new UnsupportedOperationException("unsupported this control");
            }
            if (flow.getCellCount() == 0 || flow.getCell(0) == null) {
                return;
            }
            // Assumes every cell is as tall as the first. Example: a 400 px viewport with 25 px
            // cells gives offset 8, so index 50 scrolls row 42 to the top and row 50 to the
            // middle.
            int offset = Calc.floor((flow.getHeight() * 0.5) / (flow.getCell(0).getHeight()));
            // scrollTo(int) is looked up on the runtime class, for example ListView; invocation
            // failures are rethrown unchecked.
            Method method = Ref.getMethod(control.getClass(), "scrollTo", int.class);
            method.setAccessible(true);
            method.invoke(control, index - offset);
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 监听滚动控件是否已滚动到底部
     *
     * @param control 滚动窗格控件
     * @param callback 滚动到底部之时的回调
     */
    public static void addScrollFinishedListener(Control control, Callback callback) {
        // Holds whether the flow is at the bottom; the callback fires only on a false-to-true
        // change, so staying at the bottom does not call it again.
        BooleanProperty finish = new SimpleBooleanProperty(false);
        // The binding is set up for the current skin and again whenever the skin changes.
        control.skinProperty().subscribe(skin -> {
            try {
                // A null skin leaves finish bound to the previous skin's binding, if any.
                if (skin == null) {
                    return;
                }
                // 反射取 VirtualFlow
                VirtualFlow<?> flow = Ref.getFieldValue(control.getSkin(), "flow", VirtualFlow.class);
                if (flow == null) {
                    throw new UnsupportedOperationException("unsupported this control");
                }
                BooleanBinding binding = Bindings.createBooleanBinding(() -> {
                    // 计算最大滚动偏移量（vmax）和当前滚动偏移量（vvalue）
                    double maxVValue = 1;
                    double currentVValue = flow.getPosition();
                    // 判断当前滚动位置是否接近底部
                    return currentVValue >= maxVValue - 0.01;
                }, flow.positionProperty());
                // Binding again replaces the earlier skin's binding, so only the current flow
                // drives finish.
                finish.bind(binding);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        finish.addListener((obs, o, isFinished) -> {
            if (isFinished) {
                callback.handler();
            }
        });
    }

    /**
     * 重启程序
     *
     * @param application 需要重启的应用
     * @param command 重启命令
     * @throws Exception 重启时发生错误
     */
    public static void doRestart(Application application, String command) throws Exception {
        // Implicit exit is set first, then the restart command is registered with OS, and only
        // then is application.stop() called.
        Platform.setImplicitExit(true);
        OS.runAfterShutdown(command);
        application.stop();
    }
}
