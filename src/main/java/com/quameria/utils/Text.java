package com.quameria.utils;

import com.quameria.java.TimiJava;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 字符串
 */
public class Text {

    /**
     * 基础16进制字符集
     */
    public static char[] HEX_DIGITS_LOWER = "0123456789abcdef".toCharArray();

    /**
     * 是否半角字符
     */
    public static boolean isHalfChar(char c) {
        /*
            GB2312 和 GBK 及 Unicode 中收录
            半角字符可用 1 个字节的编码 0x0000~0x0080（含） 表示
            更准确为 f（0~7） 00000000~01111111
            0~127
        */
        return c < 0x81;
    }

    /**
     * 用引号包围
     */
    public static String quote(String text) {
        return '"' + text + '"';
    }

    /**
     * 将数字补零为两位，若数额大于两位，则保持正常显示
     * 如将 1 转为 01 的形式
     *
     * @param number 数值
     * @return 两位长度的字符串
     */
    public static String zero(Number number) {
        return zero(2, number);
    }

    /**
     * 填充空格至指定宽度（靠右对齐）
     *
     * @param str        原字符串
     * @param totalWidth 目标长度
     * @return 填充空格的字符串
     */
    public static String paddedSpaceStart(String str, int totalWidth) {
        return String.format("%" + totalWidth + "s", str);
    }

    /**
     * 填充空格至指定宽度（靠左对齐）
     *
     * @param str        原字符串
     * @param totalWidth 目标长度
     * @return 填充空格的字符串
     */
    public static String paddedSpaceEnd(String str, int totalWidth) {
        return String.format("%-" + totalWidth + "s", str);
    }

    /**
     * 将数字补零为：指定位数字符串，若数额等于或大于，则保持正常显示
     * 如将 1 转为 001 的形式
     *
     * @param length 需要的长度
     * @param number 要显示的数值
     * @return 补零后的长度字符串
     */
    public static String zero(int length, Number number) {
        // Number must be an integral type such as Integer or Long; a Double makes %d throw
        // IllegalFormatConversionException.
        return String.format("%0" + length + "d", number);
    }

    /**
     * 测试所有字符串符合
     *
     * @param string 原始值
     * @param other  比较值
     * @return 是否符合
     */
    public static boolean eqAnd(String string, String... other) {
        for (int i = 0; i < other.length; i++) {
            if (!string.equals(other[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 测试任意字符串符合
     *
     * @param string 原始值
     * @param other  比较值
     * @return 是否符合
     */
    public static boolean eqOr(String string, String... other) {
        for (int i = 0; i < other.length; i++) {
            if (string.equals(other[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 测试所有字符串符合
     *
     * @param string 原始值
     * @param other  比较值
     * @return 是否符合
     */
    public static boolean eqIgnoreCaseAnd(String string, String... other) {
        for (int i = 0; i < other.length; i++) {
            if (!string.equalsIgnoreCase(other[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * 测试任意字符串符合
     *
     * @param string 原始值
     * @param other  比较值
     * @return 是否符合
     */
    public static boolean eqIgnoreCaseOr(String string, String... other) {
        for (int i = 0; i < other.length; i++) {
            if (string.equalsIgnoreCase(other[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否包含字符串，不区分大小写
     *
     * @param string 主串
     * @param other  待匹配的字符串
     * @return 是否包含
     */
    public static boolean containsIgnoreCase(String string, String... other) {
        // Both case foldings are tried because some characters only match in one direction.
        String stringUpper = string.toUpperCase(), stringLower = string.toLowerCase();
        for (int i = 0; i < other.length; i++) {
            if (stringLower.contains(other[i].toLowerCase()) || stringUpper.contains(other[i].toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回指定长度的随机字符串
     *
     * @param length 字符串长度
     * @return 返回长度的随机字符串，value => [A-Za-z0-9]
     */
    public static String randomString(int length) {
        return randomString("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", length);

    }

    /**
     * 获取随机字符串内容
     *
     * @param pool   字符池
     * @param length 长度
     * @return 随机字符串内容
     */
    public static String randomString(String pool, int length) {
        SecureRandom r = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(pool.charAt(r.nextInt(pool.length())));
        }
        return sb.toString();
    }

    public static String tempUUID() {
        // This keeps only the first 8 hex characters, 32 random bits, so collisions are far
        // likelier than with a full UUID.
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * 求编辑距离（Levenshtein）
     */
    private static float levenshteinDistance(String source, String target, boolean isIgnoreCase) {
        int n = source.length();
        int m = target.length();

        if (n == 0) {
            return m;
        }
        if (m == 0) {
            return n;
        }

        int[][] d = new int[n + 1][m + 1];

        int i, j;
        for (i = 0; i <= n; i++) {
            d[i][0] = i;
        }

        for (j = 0; j <= m; j++) {
            d[0][j] = j;
        }

        char charS, charT;
        for (i = 1; i <= n; i++) {
            charS = source.charAt(i - 1);
            for (j = 1; j <= m; j++) {
                charT = target.charAt(j - 1);
                int cost;
                if (isIgnoreCase) {
                    if (Character.toLowerCase(charS) == Character.toLowerCase(charT)) {
                        cost = 0;
                    } else {
                        cost = 1;
                    }
                } else {
                    if (charS == charT) {
                        cost = 0;
                    } else {
                        cost = 1;
                    }
                }
                d[i][j] = min(
                        d[i - 1][j] + 1,
                        d[i][j - 1] + 1,
                        d[i - 1][j - 1] + cost
                );
            }
        }
        return d[n][m];
    }

    public static int min(int one, int two, int three) {
        return (one = Math.min(one, two)) < three ? one : three;
    }

    /**
     * 求相似度列表（忽略大小写）
     *
     * @param sources         原文列表
     * @param targetWord      词
     * @return 降序的相似度
     */
    public static LinkedHashMap<String, Number> similarityRatioList(Collection<String> sources, String targetWord) {
        return similarityRatioList(sources, targetWord, true);
    }

    /**
     * 求相似度列表
     *
     * @param sources         原文列表
     * @param targetWord      词
     * @param isIgnoreCase 是否忽略大小写
     * @return 降序的相似度
     */
    public static LinkedHashMap<String, Number> similarityRatioList(Collection<String> sources, String targetWord, boolean isIgnoreCase) {
        Map<String, Number> items = new HashMap<>();
        for (String source : sources) {
            items.put(source, 0);
        }
        // Equal sources collapse to one key before scoring.
        items.replaceAll((k, v) -> similarityRatio(k, targetWord, isIgnoreCase));
        return Collect.sortMapByNumberValueDESC(items);
    }

    /**
     * 求相似度
     *
     * @param source  原串
     * @param target 目标串
     * @return 返回原串与目标串相似度
     */
    public static float similarityRatio(String source, String target) {
        return similarityRatio(source, target, true);
    }

    /**
     * 求相似度
     *
     * @param source         原串
     * @param target        目标串
     * @param isIgnoreCase 是否忽略大小写
     * @return 返回原串与目标串相似度
     */
    public static float similarityRatio(String source, String target, boolean isIgnoreCase) {
        int max = Math.max(source.length(), target.length());
        float ret;
        if (max == 0) {
            ret = 1.0f;
        } else {
            // Example: "abc" against "abd" gives distance 1 and max 3, so the ratio is about
            // 0.667.
            ret = 1 - (float) levenshteinDistance(source, target, isIgnoreCase) / max;
        }
        return ret;
    }

    /**
     * 判断是否是 json 对象或集合
     *
     * @param s 原串
     * @return true：是 json 对象或集合
     */
    public static boolean isJson(String s) {
        return isJsonObject(s) || isJsonArray(s);
    }

    public static boolean isJsonObject(String s) {
        return s.startsWith("{") && s.endsWith("}");
    }

    public static boolean isJsonArray(String s) {
        return s.startsWith("[") && s.endsWith("]");
    }

    /**
     * 替换所有匹配的字符为指定字符串
     *
     * @param string 原字符串
     * @param from   要替换的字符
     * @param to     替换后的字符串
     * @return 替换后的结果
     */
    public static String replaceAll(String string, char from, String to) {
        return replaceAll(new StringBuilder(string), from, to);
    }

    /**
     * 替换所有匹配的字符为指定字符串
     *
     * @param stringBuilder StringBuilder
     * @param from          要替换的字符
     * @param to            替换后的字符串
     * @return 替换后的结果
     */
    public static String replaceAll(StringBuilder stringBuilder, char from, String to) {
        for (int i = 0; i < stringBuilder.length(); i++) {
            if (stringBuilder.charAt(i) == from) {
                stringBuilder.replace(i, i + 1, to);
                // 跳过已插入的内容
                i += to.length() - 1;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * 驼峰命名转下划线命名
     *
     * @param camelCaseStr 驼峰命名字符串，如 personName
     * @return 下划线命名字符串，如 person_name
     */
    public static String camelCase2underscore(String camelCaseStr) {
        // 正则表达式匹配大写字母，并替换为大写前一个小写字符 + 下划线 + 大写字符，最后将整个字符串转换为小写
        return camelCaseStr.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase();
    }

    public static String underscore2camelCase(String underscoreName) {
        if (TimiJava.isEmpty(underscoreName)) {
            return underscoreName;
        }
        StringBuilder result = new StringBuilder();
        // Runs of underscores act as one separator. A leading underscore capitalises the first
        // letter, and a trailing underscore is dropped.
        boolean capitalizeNext = false;
        for (int i = 0; i < underscoreName.length(); i++) {
            char c = underscoreName.charAt(i);
            if ('_' == c) {
                capitalizeNext = true;
            } else {
                if (capitalizeNext) {
                    result.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                } else {
                    result.append(c);
                }
            }
        }
        return result.toString();
    }

    /**
     * 类名首字小写
     *
     * @param clazz 类
     * @return 类名首字小写的内容
     */
    public static String camelCaseClassName(Class<?> clazz) {
        // The simple name of an anonymous class is empty, so charAt(0) throws.
        return Character.toLowerCase(clazz.getSimpleName().charAt(0)) + clazz.getSimpleName().substring(1);
    }

    /**
     * 驼峰命令转下划线命令
     *
     * @param clazz 类
     * @return 下划线命名内容
     */
    public static String underscoreClassName(Class<?> clazz) {
        return camelCase2underscore(clazz.getSimpleName());
    }
}
