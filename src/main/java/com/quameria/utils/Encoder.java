package com.quameria.utils;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

/**
 * 编码
 */
public class Encoder {

    /**
     * URI 允许直接出现的字符：RFC 3986 的保留字符与非保留字符
     */
    private static final String URL_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~:/?#[]@!$&'()*+,;=";

    /**
     * URL 编码，仅编码 URI 不允许出现的字符（如空格、中文），保留 URL 结构与已编码的 %XX 序列
     * <p>
     * 例：https://a.com/下载?q=a b 转为 https://a.com/%E4%B8%8B%E8%BD%BD?q=a%20b
     *
     * @param url URL
     * @return 编码后的 URL
     */
    public static String url(String url) {
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        // Works on UTF-8 bytes so each byte of a multi-byte character is escaped alone.
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            // Bytes of multi-byte characters are negative, so they never match the ASCII table.
            boolean safe = 0 <= b && URL_SAFE.indexOf(b) != -1;
            // A % already followed by two hex digits is an escape and kept; a lone % becomes %25.
            boolean escape = b == '%' && i + 2 < bytes.length && HexFormat.isHexDigit(bytes[i + 1]) && HexFormat.isHexDigit(bytes[i + 2]);
            if (safe || escape) {
                // Only reached for ASCII bytes, so the char cast is exact. After a kept %, its two
                // hex digits are safe and follow unchanged.
                sb.append((char) b);
            } else {
                // Masking turns a negative byte into 0-255, e.g. -28 becomes E4.
                sb.append("%%%02X".formatted(b & 0xFF));
            }
        }
        return sb.toString();
    }
}
