/*
 * Wraps a FileChooser for opening one or several files or picking a save target. Its initial
 * directory comes from a path, and extension filters can be added before a dialog is shown.
 */
package com.quameria.fx.utils;

import java.io.File;
import java.util.List;
import java.util.Objects;

import javafx.stage.FileChooser;
import javafx.stage.Window;

import lombok.Getter;

public class FileSelector {

    @Getter
    private final FileChooser chooser;

    public FileSelector() {
        this("./");
    }

    public FileSelector(String path) {
        chooser = new FileChooser();

        File dir = new File(Objects.requireNonNullElse(path, ""));

        // The isFile test comes first: an existing file gives its parent, any other existing path
        // is used as the directory, and a missing one falls back to "./".
        if (dir.exists()) {
            if (dir.isFile()) {
                chooser.setInitialDirectory(dir.getAbsoluteFile().getParentFile());
            } else { // 认为路径为文件夹作为初始化目录
                chooser.setInitialDirectory(dir);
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
     * 添加后缀格式限制
     *
     * @param description 描述，如：图片
     * @param format 后缀格式
     */
    public void addFilter(String description, String... format) {
        // Each call appends another filter; format takes patterns such as "*.png".
        chooser.getExtensionFilters().add(new FileChooser.ExtensionFilter(description, format));
    }

    /**
     * 选择单个文件
     *
     * @param window 模态窗口
     */
    public File single(Window window) {
        // Each dialog call blocks until it is closed and returns null when nothing is chosen.
        return chooser.showOpenDialog(window);
    }

    /**
     * 选择多个文件
     *
     * @param window 模态窗口
     */
    public List<File> multi(Window window) {
        return chooser.showOpenMultipleDialog(window);
    }
    /**
     * 选择保存文件
     *
     * @param window 模态窗口
     */
    public File save(Window window) {
        return chooser.showSaveDialog(window);
    }
}
