/*
 * Shows a version string whose text colour follows a status, and checks for a newer version in the
 * background. checkVersion sets CHECKING and runs the subclass's run() through RunAsync. The
 * result passes through onReturn: an equal version restores NORMAL, a different one shows
 * updateText and turns the label into a link to updateURL, and failures show failText with ERROR.
 * Subclasses supply the four abstract steps, and content is a second label that takes layout space
 * only when it has text.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.task.RunAsync;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.utils.Encoder;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * 版本检查项
 *
 */
abstract public class VersionLabel<T> extends VBox implements TimiFXUI, TimiFXUI.Colorful {

    @Setter
    @Getter
    protected String updateURL;

    protected Label version, content;
    /**
     * The version label's text fill is bound to the status's textColor, so setting status is all
     * it takes to recolour it.
     */
    protected ObjectProperty<Status> status = new SimpleObjectProperty<>(Status.NORMAL);

    public VersionLabel() {
        this("");
    }

    public VersionLabel(String text) {
        version = new Label();
        version.setText(text);
        version.setWrapText(true);
        version.textFillProperty().bind(Bindings.createObjectBinding(() -> status.get().textColor, status));
        content = new Label();
        // An empty content label stays in the children but is left out of the VBox layout.
        content.managedProperty().bind(content.textProperty().isNotEmpty());

        setSpacing(3);
        setAlignment(Pos.CENTER);
        getChildren().addAll(version, content);
    }

    /**
     * 检查版本
     *
     * @param nowVersion 当前版本
     */
    public void checkVersion(String nowVersion) {
        status.set(Status.CHECKING);
        // Clearing the cursor and click handler removes any link or retry handler left by an
        // earlier check, so a click does nothing while checking.
        version.setCursor(Cursor.DEFAULT);
        version.setOnMouseClicked(null);
        new RunAsync<T>() {

            @Override
            protected T call() {
                // Delegates to the subclass; its return value is what RunAsync hands to onFinish.
                return VersionLabel.this.run();
            }

            @Override
            protected void onFinish(T t) {
                try {
                    // onReturn runs inside the try, so its unchecked exceptions land in the catch
                    // below. Versions are compared by exact string equality: "1.2" against "1.2.0"
                    // counts as an update, and versions are not ordered.
                    String newVersion = onReturn(t);
                    // A null result from onReturn throws NullPointerException here, which the
                    // catch below turns into the error state with failText.
                    if (newVersion.equals(nowVersion)) {
                        version.setText(nowVersion);
                        status.set(Status.NORMAL);
                    } else {
                        version.setText(updateText(newVersion));
                        version.setCursor(Cursor.HAND);
                        // The underline follows hover, so the text looks like a link only under
                        // the mouse.
                        version.underlineProperty().bind(version.hoverProperty());
                        version.setOnMouseClicked(event -> {
                            try {
                                Desktop dp = Desktop.getDesktop();
                                // The default browser opens only where BROWSE is supported;
                                // otherwise the click does nothing.
                                if (dp.isSupported(Desktop.Action.BROWSE)) {
                                    dp.browse(URI.create(Encoder.url(updateURL)));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        });
                        status.set(Status.HAS_UPDATE);
                    }
                } catch (RuntimeException e) {
                    version.setText(failText(e));
                    status.set(Status.ERROR);
                }
            }

            @Override
            protected void onException(Throwable e) {
                // A failed request shows failText in the ERROR status and makes the label
                // clickable to retry with the same current version.
                version.setText(failText(e));
                status.set(Status.ERROR);
                version.setOnMouseClicked(event -> checkVersion(nowVersion));
                e.printStackTrace();
            }
        }.start();
    }

    /**
     * 请求远程服务，获取返回
     *
     * @return 请求返回
     * @throws RuntimeException 任意异常
     */
    abstract protected T run() throws RuntimeException;

    /**
     * 处理返回值，解析出新版本
     *
     * @param result run 返回值
     * @return 新版本，null = 无效版本号
     * @throws RuntimeException 任意异常
     */
    abstract protected String onReturn(T result) throws RuntimeException;

    /**
     * 版本更新文本
     *
     * @param newVersion 新版本号
     * @return 文本信息
     */
    abstract protected String updateText(String newVersion);

    /**
     * 失败文本
     *
     * @param e 异常
     * @return 文本信息
     */
    abstract protected String failText(Throwable e);

    /**
     * Each status holds the text colour applied to the version label, taken from colour constants
     * reachable through the implemented interfaces.
     */
    @AllArgsConstructor
    protected enum Status {

        NORMAL(BLACK),
        CHECKING(ORANGE),
        HAS_UPDATE(GREEN),
        ERROR(RED);

        final Color textColor;
    }
}
