/*
 * Loads language entries from a classpath resource found through IO.resourceToInputStream with
 * getClass(), with the path formatted by the language and every failure rethrown unchecked.
 */
package com.quameria.lang.mapper;

import com.quameria.io.IO;
import com.quameria.java.bean.Language;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 路径资源文件中加载语言文件
 */
public class ResourcesLanguageMap extends PropertiesLanguageMap {

    /**
     * 实例化
     *
     * @param language 语言
     */
    public ResourcesLanguageMap(Language.Enum language) {
        super(language);
    }

    /**
     * 读入目标资源路径文件
     *
     * @param path properties 文件路径，可含占位符 %s，例：i18n/language-%s.properties，根据本地化直接查找对应配置
     */
    public void load(String path) {
        try {
            InputStream is = IO.resourceToInputStream(getClass(), path.formatted(language.toString()));
            // A null stream becomes a FileNotFoundException naming the formatted path, which the
            // catch below wraps like any other failure.
            if (is == null) throw new FileNotFoundException("not found language properties file: " + path.formatted(language.toString()));
            Properties properties = new Properties();
            try (InputStreamReader reader = new InputStreamReader(is)) {
                properties.load(reader);
            }
            load(properties);
        } catch (Exception e) {
            throw new RuntimeException("load language properties file error", e);
        }
    }
}
