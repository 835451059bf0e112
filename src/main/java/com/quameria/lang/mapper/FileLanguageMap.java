/*
 * Loads language entries from a properties file whose path is formatted with the language, then
 * passes the parsed Properties to the inherited load.
 */
package com.quameria.lang.mapper;

import com.quameria.io.IO;
import com.quameria.java.bean.Language;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 文件中加载语言文件
 */
public class FileLanguageMap extends PropertiesLanguageMap {

    /**
     * 实例化
     *
     * @param language 语言
     */
    public FileLanguageMap(Language.Enum language) {
        super(language);
    }

    /**
     * 读入文件语言 properties
     *
     * @param path properties 文件路径，可含占位符 %s，例：i18n/language-%s.properties，根据本地化直接查找对应配置
     */
    public void load(String path) {
        try {
            // The %s receives language.toString(); a path without %s is used unchanged because
            // surplus format arguments are ignored.
            InputStream is = IO.getInputStream(path.formatted(language.toString()));
            Properties properties = new Properties();
            // No charset is given, so the platform default encoding is used; closing the reader
            // also closes the stream.
            try (InputStreamReader reader = new InputStreamReader(is)) {
                properties.load(reader);
            }
            load(properties);
        } catch (Exception e) {
            // Every failure, including a missing file or a parse error, is rethrown unchecked with
            // the cause kept.
            throw new RuntimeException("load language properties file error", e);
        }
    }
}
