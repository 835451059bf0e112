/*
 * Lets a change listener be a lambda over the new value alone: the default changed method ignores
 * the observable and old value.
 */
package com.quameria.fx.listener;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * 返回新值监听器
 *
 * @see ChangeListener
 */
public interface NewValueListener<T> extends ChangeListener<T> {

    /**
     * 新值处理
     *
     * @param newValue 新值
     */
    void newValue(T newValue);

    @Override
    default void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
        newValue(newValue);
    }
}
