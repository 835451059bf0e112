package com.quameria.java.bean.timi;

/**
 * 状态码
 */
public enum TimiCode {

    /** 错误 */
    ERROR
}
