package com.quameria.utils;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * 时间，均为系统时区下的毫秒时间戳
 */
public class Time {

    /**
     * 日期时间格式
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 当前时间
     *
     * @return 当前毫秒时间戳
     */
    public static long now() {
        // Wall-clock time, which moves if the system clock is changed.
        return System.currentTimeMillis();
    }

    /**
     * 今天零点
     *
     * @return 今天零点的毫秒时间戳
     */
    public static long today() {
        // The zone is read on each call, so a changed default zone changes the result.
        return fromLocalDate(LocalDate.now());
    }

    /**
     * 格式化日期时间
     *
     * @param unixTime 毫秒时间戳
     * @return yyyy-MM-dd HH:mm:ss
     */
    public static String toDateTime(long unixTime) {
        return toLocalDateTime(unixTime).format(DATE_TIME);
    }

    /**
     * 毫秒时间戳转 LocalDateTime
     *
     * @param unixTime 毫秒时间戳
     * @return LocalDateTime
     */
    public static LocalDateTime toLocalDateTime(long unixTime) {
        // Uses the same zone as the from methods, so a round trip keeps the millisecond value
        // except in a daylight-saving overlap.
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(unixTime), ZoneId.systemDefault());
    }

    /**
     * LocalDateTime 转毫秒时间戳
     *
     * @param localDateTime LocalDateTime
     * @return 毫秒时间戳
     */
    public static long fromLocalDateTime(LocalDateTime localDateTime) {
        // In a daylight-saving overlap the earlier offset is used; a time inside a gap is moved
        // forward.
        return localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * LocalDate 转当天零点的毫秒时间戳
     *
     * @param localDate LocalDate
     * @return 毫秒时间戳
     */
    public static long fromLocalDate(LocalDate localDate) {
        // atStartOfDay gives the first valid time when a gap skips midnight.
        return localDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
