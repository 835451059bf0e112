/*
 * Lists the selectable languages, each bound to a Locale that Lombok exposes through getLocale().
 * toString() gives the constant name.
 */
package com.quameria.java.bean;

import java.util.Locale;

import lombok.Getter;

/**
 * 语言
 */
public interface Language {

    /**
     * 可选语言，{@code toString()} 为常量名，语言文件路径与配置均以此存取
     */
    @Getter
    enum Enum {

        /** 简体中文 */
        ZH_CN(Locale.SIMPLIFIED_CHINESE),

        /** 英文 */
        EN(Locale.ENGLISH);

        /** 本地化 */
        private final Locale locale;

        Enum(Locale locale) {
            this.locale = locale;
        }
    }
}
