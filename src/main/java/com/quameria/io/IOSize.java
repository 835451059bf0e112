package com.quameria.io;

/**
 * 存储单位（字节）
 */
public class IOSize {

    /** 1 MB */
    public static final long MB = 1024 * 1024;
}
