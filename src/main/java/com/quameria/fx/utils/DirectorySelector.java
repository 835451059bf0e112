/*
 * Wraps a DirectoryChooser whose initial directory comes from a path, and shows it modally over a
 * window.
 */
package com.quameria.fx.utils;

import java.io.File;
import java.util.Objects;

import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

import lombok.Getter;

public class DirectorySelector {

    @Getter
    private final DirectoryChooser chooser;

    public DirectorySelector() {
        this("./");
    }

    public DirectorySelector(String path) {
        chooser = new DirectoryChooser();

        // A null path is replaced before the File is built. An existing directory is used as is,
        // an existing file gives its parent, and anything else falls back to "./".
        File dir = new File(Objects.requireNonNullElse(path, ""));

        if (dir.exists()) {
            if (dir.isDirectory()) {
                chooser.setInitialDirectory(dir);
            } else { // 认为路径至文件，父级为初始化目录
                chooser.setInitialDirectory(dir.getAbsoluteFile().getParentFile());
            }
        } else {
            chooser.setInitialDirectory(new File("./"));
        }
    }

    /**
     * 选择对话框标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        chooser.setTitle(title);
    }

    /**
     * 显示选择对话框
     *
     * @param window 模态窗口
     */
    public File show(Window window) {
        // Returns the chosen directory, or null when the dialog is cancelled.
        return chooser.showDialog(window);
    }
}
