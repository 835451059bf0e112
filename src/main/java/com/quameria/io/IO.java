package com.quameria.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.naming.NoPermissionException;

/**
 * IO 操作
 */
public class IO {

    /**
     * 获取类所在 jar 文件（或 class 根目录）的绝对路径
     *
     * @param clazz 类
     * @return 绝对路径
     */
    public static String getJarAbsolutePath(Class<?> clazz) {
        try {
            // In a jar this is the jar file, else the class root folder; toURI decodes escaped
            // characters.
            return new File(clazz.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
        } catch (URISyntaxException e) {
            // Rethrown unchecked so callers need not handle a malformed location.
            throw new RuntimeException(e);
        }
    }

    /**
     * 读取 class 路径资源
     *
     * @param clazz 加载资源的类
     * @param path  资源路径，相对 class 根目录，如 timifx/icon.png
     * @return 输入流，资源不存在时返回 null
     */
    public static InputStream resourceToInputStream(Class<?> clazz, String path) {
        // The path is made absolute so it is not taken relative to the package of clazz.
        return clazz.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
    }

    /**
     * 读取 class 路径资源全部字节
     *
     * @param clazz 加载资源的类
     * @param path  资源路径，相对 class 根目录
     * @return 资源字节
     * @throws IOException 资源不存在或读取失败
     */
    public static byte[] resourceToBytes(Class<?> clazz, String path) throws IOException {
        // A null resource is allowed here and is simply not closed.
        try (InputStream is = resourceToInputStream(clazz, path)) {
            if (is == null) {
                throw new FileNotFoundException("not found resource: " + path);
            }
            return is.readAllBytes();
        }
    }

    /**
     * 复制 class 路径资源到文件，自动创建所在目录，已存在的文件将被覆盖
     *
     * @param clazz    加载资源的类
     * @param resource 资源路径，相对 class 根目录
     * @param file     目标文件路径
     * @throws IOException 资源不存在或写入失败
     */
    public static void resourceToDisk(Class<?> clazz, String resource, String file) throws IOException {
        try (InputStream is = resourceToInputStream(clazz, resource)) {
            if (is == null) {
                throw new FileNotFoundException("not found resource: " + resource);
            }
            // Made absolute so getParent is not null for a bare name like "a.txt".
            Path path = Path.of(file).toAbsolutePath();
            // Does nothing when the folders already exist.
            Files.createDirectories(path.getParent());
            Files.copy(is, path, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * 获取文件输入流
     *
     * @param file 文件路径
     * @return 输入流
     * @throws FileNotFoundException 文件不存在或不可读
     */
    public static InputStream getInputStream(String file) throws FileNotFoundException {
        return new FileInputStream(file);
    }

    /**
     * 以 UTF-8 读取文件全部内容
     *
     * @param file 文件
     * @return 文件内容
     * @throws IOException 读取失败
     */
    public static String toString(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * 以 UTF-8 写入文件，覆盖原内容
     *
     * @param file    文件
     * @param content 内容
     * @throws IOException 写入失败
     */
    public static void toFile(File file, String content) throws IOException {
        Files.writeString(file.toPath(), content, StandardCharsets.UTF_8);
    }

    /**
     * 创建目录（含父级目录）
     *
     * @param path 目录路径
     * @throws NoPermissionException 无法创建目录
     */
    public static void dir(String path) throws NoPermissionException {
        File dir = new File(path);
        // isDirectory comes first because mkdirs returns false for an existing folder; an existing
        // plain file still throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new NoPermissionException("can not create directory: " + dir.getAbsolutePath());
        }
    }

    /**
     * 规范目录路径，确保以路径分隔符结尾
     *
     * @param path 目录路径
     * @return 以分隔符结尾的目录路径
     */
    public static String fitPath(String path) {
        // Either separator counts: "data/" stays, "data" gets File.separator appended.
        return path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
    }

    /**
     * 同目录下重命名
     *
     * @param file    文件或目录
     * @param newName 新名称
     * @return true 为重命名成功，新名称已存在时不重命名
     */
    public static boolean rename(File file, String newName) {
        // getAbsoluteFile gives a parent even for a relative name with no folder part.
        File target = new File(file.getAbsoluteFile().getParentFile(), newName);
        // The exists check keeps renameTo from replacing a file where the platform would allow it.
        return !target.exists() && file.renameTo(target);
    }

    /**
     * 删除文件或整个目录（不跟随符号链接）
     *
     * @param file 文件或目录
     */
    public static void destroy(File file) {
        // Deepest paths come first in reverse order, so each folder is empty when it is deleted.
        try (Stream<Path> paths = Files.walk(file.toPath())) {
            // Files.walk does not follow links, so a link is removed, not its target. A failed
            // delete stops the loop; earlier deletes stay done, and a missing path throws.
            for (Path path : paths.sorted(Comparator.reverseOrder()).toList()) {
                Files.delete(path);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
