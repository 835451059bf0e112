package com.quameria.fx;

import com.quameria.java.bean.CallbackArg;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

/**
 * 可观察值工具
 */
public final class ObservableUtils {

    /**
     * 判断列表仅有 1 条
     *
     * @param list 监听列表
     * @return true 仅有 1 条
     */
    public static BooleanBinding onlyOnceInList(ObservableList<?> list) {
        return onlyOnceInList(list, list);
    }

    /**
     * 判断列表仅有 1 条
     *
     * @param list 监听列表
     * @param dependencies 依赖对象
     * @return true 仅有 1 条
     */
    public static BooleanBinding onlyOnceInList(ObservableList<?> list, Observable... dependencies) {
        // The list itself is read inside the lambda, so callers passing other dependencies must
        // include the list if its size changes should trigger recomputation.
        return Bindings.createBooleanBinding(() -> list != null && list.size() == 1, dependencies);
    }

    /**
     * 判断列表有 2 条以上
     *
     * @param list 监听列表
     * @return true 有 2 条以上
     */
    public static BooleanBinding multiInList(ObservableList<?> list) {
        return multiInList(list, list);
    }

    /**
     * 判断列表有 2 条以上
     *
     * @param list 监听列表
     * @param dependencies 依赖对象
     * @return true 有 2 条以上
     */
    public static BooleanBinding multiInList(ObservableList<?> list, Observable... dependencies) {
        return Bindings.createBooleanBinding(() -> list != null && 2 <= list.size(), dependencies);
    }

    /**
     * 监听单一值的改变事件（lambda slim）
     *
     * @param <T> 监听绑定的值类型
     * @param observableValue 事件绑定值
     * @param callback 值改变回调
     */
    public static <T> void onChange(ObservableValue<T> observableValue, CallbackArg<T> callback) {
        // Only the new value reaches the callback, and the listener is never removed.
        observableValue.addListener((obs, o, n) -> callback.handler(n));
    }

    /**
     * 调试可观察变量值变化
     *
     * @param observableValue 被观察者
     */
    public static <T> void debug(ObservableValue<T> observableValue) {
        observableValue.addListener((obs, o, n) -> System.out.println(n));
    }
}
