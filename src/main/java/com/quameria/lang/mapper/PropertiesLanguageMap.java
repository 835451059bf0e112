package com.quameria.lang.mapper;

import com.quameria.java.bean.Language;

import java.util.HashMap;
import java.util.Properties;

/**
 * 加载语言 properties 文件
 */
public class PropertiesLanguageMap extends LanguageMap {

    /**
     * 实例化
     *
     * @param language 语言
     */
    public PropertiesLanguageMap(Language.Enum language) {
        super(language);
    }

    /**
     * 读入语言 properties
     *
     * @param properties Properties
     */
    public void load(Properties properties) {
        // Raw copy: every entry of the Properties is copied; same keys overwrite earlier loads.
        map.putAll(new HashMap(properties));

    }
}
