/*
 * Puts an AWT system tray icon on screen and opens a JavaFX ContextMenu from it on a right click.
 * One lazily created instance owns two stages: an invisible owner parked off screen and a 1x1
 * transparent anchor stage owned by it. A right mouse release on the icon is handed from AWT to
 * the FX thread. There the anchor stage moves to the cursor, the menu opens on it, and the
 * listeners are notified; when the anchor loses focus, both stages hide. The tooltip and icon
 * properties push changes to the current TrayIcon, show() builds and adds the icon, and remove()
 * takes it off.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.io.IO;
import com.quameria.java.bean.CallbackArg;

import java.awt.Image;
import java.awt.Point;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.StackPane;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.SwingUtilities;

import lombok.Getter;

/**
 * 系统托盘
 *
 */
public final class TrayFX implements TimiFXUI {

    /**
     * Key under which addMenu(int, ...) stores an item's sort value in its properties map; the
     * menu reorders its items by this value each time it is shown.
     */
    private static final String SORT_KEY = "TIMI_FX_TRAY_SORT_KEY";
    private static final String STYLE_CLASS = "tray-menu";

    /**
     * Single instance, created on the first getInstance call; that method is synchronized, so
     * concurrent first calls still build only one.
     */
    private static TrayFX trayFX;

    /**
     * owner is a zero-opacity utility window placed past the primary screen's bottom-right corner;
     * stage is the tiny always-on-top transparent window it owns, used only as the window the menu
     * opens from.
     */
    private final Stage owner, stage;
    @Getter
    private final StackPane root;
    @Getter
    private final ContextMenu menu;
    @Getter
    private final SystemTray tray = SystemTray.getSystemTray();

    private final StringProperty toolTip;
    private final BooleanProperty showing;
    private final ObjectProperty<Image> icon;

    @Getter
    private TrayIcon trayIcon;

    /**
     * Both lists are run on the FX thread in registration order: clickListeners on every mouse
     * release on the icon, showMenuListeners only after a right click has opened the menu.
     */
    private final List<CallbackArg<Stage>> showMenuListeners;
    private final List<CallbackArg<MouseEvent>> clickListeners;

    private TrayFX() {
        this.clickListeners = new ArrayList<>();
        this.showMenuListeners = new ArrayList<>();

        this.toolTip = new SimpleStringProperty();
        this.icon = new SimpleObjectProperty<>();
        this.showing = new SimpleBooleanProperty(false);

        // Primary-screen bounds put owner 10 pixels beyond its max X and Y, so the window stays
        // out of view while it is showing.
        Rectangle2D screen = Screen.getPrimary().getBounds();

        this.owner = new Stage();
        owner.initStyle(StageStyle.UTILITY);
        owner.setOpacity(0.0);
        owner.setX(screen.getMaxX() + 10.0);
        owner.setY(screen.getMaxY() + 10.0);

        this.menu = new ContextMenu();
        menu.getStyleClass().add(STYLE_CLASS);

        this.root = new StackPane();
        Scene scene = new Scene(root);
        scene.getStylesheets().addAll("/timifx/style.css", "/timifx/font.css");
        // A null fill lets the TRANSPARENT anchor stage draw no background.
        scene.setFill(null);

        this.stage = new Stage();
        stage.setWidth(1.0);
        stage.setHeight(1.0);
        stage.setScene(scene);
        // initOwner and initStyle are allowed only before a stage is first shown, so they belong
        // here in the constructor.
        stage.initOwner(owner);
        stage.setResizable(false);
        stage.setAlwaysOnTop(true);
        stage.initStyle(StageStyle.TRANSPARENT);

        // An icon change reaches the screen only while a TrayIcon exists; show(Image) builds its
        // icon from its argument, not from this property.
        icon.addListener((obs, o, img) -> {
            if (trayIcon != null) {
                trayIcon.setImage(img);
            }
        });

        // Focus leaves the anchor stage when the user clicks elsewhere, and both windows then hide
        // until the next right click.
        stage.focusedProperty().addListener((obs, o, isFocused) -> {
            if (!isFocused) {
                stage.hide();
                owner.hide();
            }
        });

        toolTip.addListener((obs, o, text) -> {
            if (trayIcon != null) {
                // Blank or whitespace-only text clears the tooltip instead of showing an empty
                // bubble; show() gives a new icon the current text.
                if (text != null && !text.trim().equals("")) {
                    trayIcon.setToolTip(text);
                } else {
                    trayIcon.setToolTip("");
                }
            }
        });
        // Items are sorted ascending by their stored value each time the menu is shown; items
        // added without a value count as 0, so sort -1 goes before them and sort 1 after.
        menu.setOnShown(e -> menu.getItems().sort((o1, o2) -> {
            Object o1v = o1.getProperties().get(SORT_KEY);
            Object o2v = o2.getProperties().get(SORT_KEY);
            return Integer.compare(o1v == null ? 0 : (int) o1v, o2v == null ? 0 : (int) o2v);
        }));
    }

    /**
     * 添加默认排序项
     *
     * @param menu 菜单
     */
    public void addMenu(MenuItem... menu) {
        this.menu.getItems().addAll(menu);
    }

    /**
     * 添加排序项
     *
     * @param sort 排序值
     * @param menu 菜单
     */
    public void addMenu(int sort, MenuItem... menu) {
        // Every item in one call gets the same sort value.
        for (MenuItem menuItem : menu) {
            menuItem.getProperties().put(SORT_KEY, sort);
        }
        this.menu.getItems().addAll(menu);
    }

    /**
     * 以 class 根目录下资源文件路径显示托盘图标
     *
     * @param path 资源图片路径
     */
    public void show(String path) {
        // The image bytes come from IO.resourceToBytes relative to this class; an IOException is
        // rethrown unchecked.
        try {
            show(Toolkit.getDefaultToolkit().createImage(IO.resourceToBytes(getClass(), path)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 显示托盘图标
     *
     * @param icon 图标图片
     */
    public void show(java.awt.Image icon) {
        // Each call builds a new TrayIcon and stores it in the field, starting from the current
        // tooltip text; failures inside the try are only printed.
        showing.set(true);
        try {
            trayIcon = new TrayIcon(icon, toolTip.get());
            trayIcon.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseReleased(MouseEvent e) {
                    // Mouse events arrive on the AWT event thread; runLater moves all handling to
                    // the FX thread, where the stages and the menu may be touched.
                    Platform.runLater(() -> {
                        for (CallbackArg<MouseEvent> clickListener : clickListeners) {
                            clickListener.handler(e);
                        }
                        if (SwingUtilities.isRightMouseButton(e)) {
                            Point p = e.getLocationOnScreen();

                            // The off-screen owner is shown first, then the anchor at the cursor;
                            // requestFocus gives the anchor the focus, so the focus listener hides
                            // both windows once the user clicks away.
                            owner.show();
                            stage.setX(p.getX());
                            stage.setY(p.getY());
                            stage.show();
                            stage.setAlwaysOnTop(true);
                            stage.requestFocus();
                            menu.setX(p.getX());
                            menu.setY(p.getY());
                            // show(Window) opens the popup at its current X and Y, which is why
                            // these are set to the cursor position just before.
                            menu.show(stage);
                            stage.sizeToScene();

                            for (CallbackArg<Stage> showMenuListener : showMenuListeners) {
                                showMenuListener.handler(stage);
                            }
                        }
                    });
                }
            });
            // A tray that rejects the icon throws here; the catch below prints the exception, and
            // show returns normally.
            tray.add(trayIcon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示消息
     *
     * @param title   标题
     * @param content 内容
     * @param type    类型
     */
    public void sendMessage(String title, String content, TrayIcon.MessageType type) {
        // trayIcon is null before show() and after remove(), and a call at those times throws
        // NullPointerException.
        trayIcon.displayMessage(title, content, type);
    }

    /**
     * 移除托盘
     */
    public void remove() {
        // A repeated call finds trayIcon null and only sets showing to false again.
        if (trayIcon != null) {
            tray.remove(trayIcon);
            trayIcon = null;
        }
        showing.set(false);
    }

    /**
     * 获取实例
     *
     * @return 系统托盘
     */
    public static synchronized TrayFX getInstance() {
        // The support check runs on every call, so an unsupported platform throws even when an
        // instance already exists.
        if (!SystemTray.isSupported()) {
            throw new UnsupportedOperationException("The OS is unsupported tray icon.");
        }
        if (trayFX == null) {
            trayFX = new TrayFX();
        }
        return trayFX;
    }

    public String getToolTip() {
        return toolTip.get();
    }

    /**
     * 设置托盘工具提示
     *
     * @param text 提示文本
     */
    public void setToolTip(String text) {
        toolTip.set(text);
    }

    public StringProperty toolTipProperty() {
        return toolTip;
    }

    public void setIcon(String path) {
        try {
            setIcon(Toolkit.getDefaultToolkit().createImage(IO.resourceToBytes(getClass(), path)));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void setIcon(Image image) {
        icon.set(image);
    }

    public Image getIcon() {
        return icon.get();
    }

    public ObjectProperty<Image> iconProperty() {
        return icon;
    }

    public boolean isShowing() {
        return showing.get();
    }

    /**
     * Exposed read-only; only show and remove change it.
     */
    public ReadOnlyBooleanProperty showingProperty() {
        return showing;
    }

    /**
     * 托盘项点击回调
     *
     * @param listener 回调
     */
    public void addClickListener(CallbackArg<MouseEvent> listener) {
        clickListeners.add(listener);
    }

    /**
     * The listener receives the anchor stage after the menu has been shown on it.
     */
    public void addShowMenuListener(CallbackArg<Stage> listener) {
        showMenuListeners.add(listener);
    }
}
