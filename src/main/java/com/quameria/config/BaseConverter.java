package com.quameria.config;

import java.lang.reflect.Field;

/**
 * 配置字段转换器
 *
 * @param <T> 字段类型
 * @param <K> 配置文件中的类型
 */
public abstract class BaseConverter<T, K> {

    /**
     * 字段值转配置值
     *
     * @param field 字段
     * @param value 字段值
     * @return 配置值
     */
    protected abstract K serialize(Field field, T value);

    /**
     * 配置值转字段值
     *
     * @param field 字段
     * @param data 配置值
     * @return 字段值
     */
    protected abstract T deserialize(Field field, K data);

    /**
     * Untyped entry for ConfigLoader; the value is cast without a check, so a wrong type fails
     * inside serialize.
     */
    @SuppressWarnings("unchecked")
    public Object serialize0(Field field, Object value) {
        // Under erasure this cast checks nothing, and null passes through as null. A wrong type
        // only fails where serialize uses the value as T.
        return serialize(field, (T) value);
    }

    /**
     * Untyped entry for ConfigLoader; the parsed value is cast without a check, so a wrong type
     * fails inside deserialize.
     */
    @SuppressWarnings("unchecked")
    public Object deserialize0(Field field, Object data) {
        // Null data reaches deserialize as null, because the cast never throws for it.
        return deserialize(field, (K) data);
    }
}
