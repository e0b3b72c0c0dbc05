/*
 * Static helpers that format dates day-first and give the first or last day of a month.
 */
package br.com.ralronex.core.utils;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

/**
 * Date helpers.
 */
public final class DateUtils {

    private static final DateTimeFormatter DATE_BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private DateUtils() {
    }

    /** The date as dd/MM/yyyy; null gives null. */
    public static String formatDateBr(LocalDate date) {
        return date == null ? null : DATE_BR.format(date);
    }

    public static LocalDate firstDayOfMonth(int month, int year) {
        // Arguments run month then year; a month outside 1-12 throws DateTimeException.
        return YearMonth.of(year, month).atDay(1);
    }

    public static LocalDate lastDayOfMonth(int month, int year) {
        // Leap years count: month 2, year 2024 gives 2024-02-29.
        return YearMonth.of(year, month).atEndOfMonth();
    }
}
