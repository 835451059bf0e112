/*
 * HashMap-backed language mapping in which a value starting with "@" redirects to another key and
 * "\@" escapes a literal leading at-sign. A missing key is returned as is, after a closest-match
 * hint goes to stderr, or it throws when debugging is on. The constructor registers a "lang"
 * interpolator filter so interpolated values prefixed with "@" are also resolved through text.
 */
package com.quameria.lang.mapper;

import com.quameria.java.TimiJava;
import com.quameria.java.bean.Language;
import com.quameria.utils.Text;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 语言映射器实现
 */
public class LanguageMap extends AbstractLanguageMapper {

    protected final Map<String, String> map;

    /**
     * 实例化
     *
     * @param language 所属语言环境
     */
    public LanguageMap(Language.Enum language) {
        super(language);
        INTERPOLATOR.putFilter("lang", value -> {
            if (value.startsWith("@")) {
                value = text(value.substring(1));
            }
            return value;
        });

        map = new HashMap<>();
    }

    /**
     * 当前映射表和指定表进行聚合
     *
     * @param map 合入表
     */
    public void union(LanguageMap map) {
        this.map.putAll(map.map);
    }

    @Override
    public void add(String key, String value) {
        this.map.put(key, value);
    }

    @Override
    public boolean has(String key) {
        return map.containsKey(key);
    }

    @Override
    public String text(String key) {
        if (map.containsKey(key)) {
            String result = map.get(key);
            // Example: "welcome" mapped to "@greeting" returns whatever "greeting" resolves to,
            // following further "@" values.
            if (result.startsWith("@")) return text(result.substring(1));
            // Example: a stored value "\@home" is returned as "@home".
            if (result.startsWith("\\@")) return result.substring(1);
            return result;
        } else if (TimiJava.isNotEmpty(key)) {
            String guessKey = key;
            LinkedHashMap<String, Number> similarKeys = Text.similarityRatioList(map.keySet(), key);
            if (similarKeys.keySet().iterator().hasNext()) {
                String closestKey = similarKeys.keySet().iterator().next();
                Number ratio = similarKeys.get(closestKey);
                // The first entry is suggested only when its ratio is above 0.7, otherwise the
                // hint repeats the key itself.
                if (0.7 < ratio.doubleValue()) guessKey = closestKey;
            }
            System.err.printf("not found language mapping for key: [%s], it is [%s]?%n", key, guessKey);
            if (isDebugging) {
                throw new RuntimeException("not found language mapping key: " + key);
            }
        }
        return key;
    }

    @Override
    public String text(String key, String def) {
        String result = text(key);
        // A mapping whose value equals its own key is also treated as missing and yields def.
        return key.equals(result) ? def : result;
    }

    @Override
    public String textArgs(String key, Map<String, Object> argsMap) {
        return INTERPOLATOR.inject(text(key), argsMap);
    }
}
