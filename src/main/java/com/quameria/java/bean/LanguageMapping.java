package com.quameria.java.bean;

import java.util.Map;

/**
 * 多语言映射
 */
public interface LanguageMapping {

    /**
     * 获取映射文本
     *
     * @param key 键
     * @return 映射文本，未找到映射时返回键
     */
    String text(String key);

    /**
     * 获取映射文本
     *
     * @param key 键
     * @param def 未找到映射时的默认值
     * @return 映射文本
     */
    String text(String key, String def);

    /**
     * 获取映射文本并注入参数
     *
     * @param key  键
     * @param args 插值参数
     * @return 注入参数后的映射文本
     */
    String textArgs(String key, Map<String, Object> args);

    /**
     * 添加映射
     *
     * @param key   键
     * @param value 文本
     */
    void add(String key, String value);

    /**
     * 是否存在映射
     *
     * @param key 键
     * @return true 为存在
     */
    boolean has(String key);
}
