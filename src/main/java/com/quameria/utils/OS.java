/*
 * Starts a command as a new process from a JVM shutdown hook, without waiting for it. It also
 * holds file-system constants: the platform path separator and a case-insensitive file name
 * comparator.
 */
package com.quameria.utils;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;

/**
 * 操作系统
 */
public class OS {

    /**
     * 在当前 JVM 关闭后执行命令，命令以空白分隔参数，输入输出继承当前进程
     *
     * @param command 命令
     */
    public static void runAfterShutdown(String command) {
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // The command is trimmed and split on runs of whitespace, so "app  --x 1" gives
                // [app, --x, 1], and a quoted argument containing spaces is split too.
                new ProcessBuilder(command.trim().split("\\s+")).inheritIO().start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }));
    }

    /**
     * 文件系统
     */
    public interface FileSystem {

        /** 文件路径分隔符 */
        String SEP = File.separator;

        /** 文件名排序（不区分大小写） */
        Comparator<File> COMPARATOR_FILE_NAME = Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER);
    }
}
