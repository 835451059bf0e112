package com.quameria.java.bean.timi;

import lombok.Getter;

/**
 * 带状态码的运行时异常
 */
@Getter
public class TimiException extends RuntimeException {

    /** 状态码 */
    private final TimiCode code;

    /**
     * 创建异常
     *
     * @param code    状态码
     * @param message 异常信息
     * @param cause   原始异常
     */
    public TimiException(TimiCode code, String message, Throwable cause) {
        super(message, cause);
        // The code is kept as given; nothing here rejects null.
        this.code = code;
    }
}
