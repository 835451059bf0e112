package com.quameria.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * 摘要
 */
public class Digest {

    /**
     * MD5 摘要
     *
     * @param text 原文，按 UTF-8 编码
     * @return 32 位小写十六进制摘要
     * @throws NoSuchAlgorithmException 获取 MD5 算法失败
     */
    public static String md5(String text) throws NoSuchAlgorithmException {
        // A null text throws NullPointerException.
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // HexFormat.of() writes lowercase, two digits per byte: 16 bytes give 32 characters.
        return HexFormat.of().formatHex(digest);
    }
}
