/*
 * Lets a change listener be a lambda over the old value alone: the default changed method ignores
 * the observable and new value.
 */
package com.quameria.fx.listener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * 返回旧值监听器
 *
 * @see ChangeListener
 */
public interface OldValueListener<T> extends ChangeListener<T> {

    /**
     * 旧值处理
     *
     * @param oldValue 旧值
     */
    void oldValue(T oldValue);

    @Override
    default void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
        oldValue(oldValue);
    }
}
