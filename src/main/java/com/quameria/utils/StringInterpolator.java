/*
 * Replaces each regex match in a template with a value looked up from an argument map, optionally
 * passed through named string filters. inject scans the matches, and each captured expression is
 * split on "|" into a variable and filter names. The variable is resolved either as a plain map
 * key or as a dotted path walked through fields by reflection. The filters then run in order, and
 * a null result either renders empty or throws, depending on nullable. Registered filters and the
 * dotted-path cache live on the instance and are shared by every inject call.
 */
package com.quameria.utils;

import com.quameria.java.TimiJava;
import com.quameria.java.bean.CallbackArgReturn;
import com.quameria.java.ref.Ref;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.Getter;
import lombok.Setter;

/**
 * 字符串插值
 */
public class StringInterpolator {

    /**
     * 美元符模板
     */
    public static final String DOLLAR_OBJ = "\\$\\{(.+?)\\}";
    /**
     * 花括号模板
     */
    public static final String SIMPLE_OBJ = "\\{(.+?)\\}";

    /**
     * Holds the split form of each dotted key so repeated placeholders skip re-splitting; entries
     * are never evicted.
     */
    private final Map<String, String[]> deepKeyCache = new ConcurrentHashMap<>();

    private final Pattern pattern;
    private final Map<String, CallbackArgReturn<String, String>> filterMap = new HashMap<>();

    @Getter
    @Setter
    private boolean nullable = false;

    /**
     * 创建字符串插值
     *
     * @param regex 字符串模板的正则表达式，与插值所用的模板一致，否则无任何效果
     */
    public StringInterpolator(String regex) {
        // inject reads group(1), so the pattern needs at least one capture group; both bundled
        // patterns lazily capture the text between the braces.
        this.pattern = Pattern.compile(regex);
    }

    public String inject(String template, Map<String, Object> argsMap) {
        // An empty template or empty args returns the template untouched, so placeholders stay in
        // place and no missing-value error is raised even when nullable is false.
        if (TimiJava.isEmpty(template) || TimiJava.isEmpty(argsMap)) {
            return template;
        }
        
        Matcher matcher = pattern.matcher(template);
        StringBuilder result = new StringBuilder();

        while (matcher.find()) {
            String replacement = processReplacement(matcher.group(1), argsMap);
            // quoteReplacement stops a $ or backslash in the value from being read as a group
            // reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }

        matcher.appendTail(result);
        return result.toString();
    }

    private String processReplacement(String expression, Map<String, Object> argsMap) {
        ExpressionParts parts = parseExpression(expression);
        Object value = getVariableValue(parts.variable, argsMap);
        value = applyFilters(value, parts.filters);
        return handleNullValue(value, parts.variable);
    }

    private ExpressionParts parseExpression(String expression) {
        if (!expression.contains("|")) {
            return new ExpressionParts(expression.trim(), new String[0]);
        }

        // For "name | upper | trim" this gives the variable "name" and the filters ["upper",
        // "trim"]; split drops trailing empty pieces, so "name|" yields no filters.
        String[] parts = expression.split("\\|");
        String variable = parts[0].trim();
        String[] filters = new String[parts.length - 1];

        for (int i = 1; i < parts.length; i++) {
            filters[i - 1] = parts[i].trim();
        }

        return new ExpressionParts(variable, filters);
    }

    private Object getVariableValue(String variable, Map<String, Object> argsMap) {
        Object value = argsMap.get(variable);
        // A dotted variable such as "user.name" replaces the direct lookup, so a map key that
        // itself contains a dot is never used.
        if (variable.contains(".")) {
            value = getNestedPropertyValue(variable, argsMap);
        }
        return value;
    }

    private Object getNestedPropertyValue(String deepKey, Map<String, Object> argsMap) {
        String[] keyPath = deepKeyCache.computeIfAbsent(deepKey, k -> k.split("\\."));
        try {
            Object value = argsMap.get(keyPath[0]);
            // The walk stops at the first null segment, and that null then goes to
            // handleNullValue.
            for (int i = 1; i < keyPath.length && value != null; i++) {
                value = Ref.getFieldValue(value, keyPath[i], Object.class);
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new RuntimeException("ref field error: " + e.getMessage(), e);
        }
    }

    private Object applyFilters(Object value, String[] filters) {
        // With no filters registered, any filter names in the expression are ignored; once one is
        // registered, an unknown name throws. Null values bypass filtering.
        if (TimiJava.isEmpty(filters) || TimiJava.isEmpty(filterMap) || value == null) {
            return value;
        }

        String currentValue = String.valueOf(value);
        for (String filterName : filters) {
            CallbackArgReturn<String, String> filter = filterMap.get(filterName);
            if (filter == null) {
                throw new IllegalArgumentException("not found %s filter for".formatted(filterName));
            }
            currentValue = filter.handler(currentValue);
        }
        return currentValue;
    }

    private String handleNullValue(Object value, String variable) {
        if (value == null) {
            // With nullable false, the default, one missing value aborts the whole inject call.
            if (!nullable) {
                throw new NullPointerException("not found %s value".formatted(variable));
            }
            return "";
        }
        return String.valueOf(value);
    }

    public void putFilter(String name, CallbackArgReturn<String, String> callback) {
        filterMap.put(name, callback);
    }

    public void putAllFilter(Map<String, CallbackArgReturn<String, String>> filters) {
        filterMap.putAll(filters);
    }

    public void removeFilter(String name) {
        filterMap.remove(name);
    }

    public void clearFilter() {
        filterMap.clear();
    }

    public static StringInterpolator createDollarInterpolator() {
        return new StringInterpolator(DOLLAR_OBJ);
    }

    public static StringInterpolator createSimpleInterpolator() {
        return new StringInterpolator(SIMPLE_OBJ);
    }

    private record ExpressionParts(String variable, String[] filters) {
    }
}
