/*
 * Base for LanguageMapping implementations that holds the language and a debug flag, and builds
 * the default-value and argument-interpolation lookups on top of text(key). Each instance gets its
 * own dollar-style StringInterpolator.
 */
package com.quameria.lang.mapper;

import com.quameria.java.bean.Language;
import com.quameria.java.bean.LanguageMapping;
import com.quameria.utils.StringInterpolator;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 多语言映射抽象实现
 */
public abstract class AbstractLanguageMapper implements LanguageMapping {

    protected final StringInterpolator INTERPOLATOR = StringInterpolator.createDollarInterpolator();

    /** 语言环境 */
    @Getter
    protected final Language.Enum language;
    /** 语言映射器是否处于 debug 模式，true 时，缺少映射 key 将抛出异常 */
    @Setter
    protected boolean isDebugging = false;

    /**
     * 实例化
     *
     * @param language 所属语言环境
     */
    public AbstractLanguageMapper(Language.Enum language) {
        this.language = language;
    }

    @Override
    public String text(String key, String def) {
        String result = text(key);
        // A result equal to the key counts as missing, so text("x") returning "x" yields def.
        return result.equals(key) ? def : result;
    }

    @Override
    public String textArgs(String key, Map<String, Object> args) {
        return INTERPOLATOR.inject(text(key), args);
    }
}
