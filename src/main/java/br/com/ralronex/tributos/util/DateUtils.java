package br.com.ralronex.tributos.util;

import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * Date helpers of the tax module: conversions between java.util.Date and java.time, text formats
 * (ISO for SQL literals and stored parameters, Brazilian for messages and reports) and the date
 * differences used by the interest and fine calculations.
 */
public final class DateUtils {

    /** ISO date, yyyy-MM-dd: the form written into SQL literals and stored task parameters. */
    public static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** Brazilian date with slashes, dd/MM/yyyy. */
    public static final DateTimeFormatter DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS =
            DateTimeFormatter.ofPattern("dd/MM/yyyy");

    /** Brazilian date and time with slashes, dd/MM/yyyy HH:mm:ss. */
    public static final DateTimeFormatter DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS_COMPLETO =
            DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** Time of day, HH:mm:ss, as the "hora" text columns keep it. */
    public static final DateTimeFormatter HORA_FORMATTER_FORMATO_BRASILEIRO = DateTimeFormatter.ofPattern("HH:mm:ss");

    /** Competence (month of reference), MM/yyyy. */
    public static final DateTimeFormatter COMPETENCIA_FORMATTER_FORMATO_BRASILEIRO = DateTimeFormatter.ofPattern("MM/yyyy");

    /**
     * Commercial month of 30 days, used to count complete months of interest (days / 30, floored).
     */
    public static final Integer DAYS_PER_MONTH = 30;

    /**
     * Commercial month of 30 days, used to count started months of interest (days / 30, rounded
     * up): 31 days give 1.03, counted as 2 months.
     */
    public static final Double DAYS_PER_MONTH_INCOMP = 30d;

    /** Delphi's DateUtils.ApproxDaysPerMonth. */
    private static final double DELPHI_APPROX_DAYS_PER_MONTH = 30.4375d;

    /** Delphi's DateUtils.ApproxDaysPerYear. */
    private static final double DELPHI_APPROX_DAYS_PER_YEAR = 365.25d;

    /** Forms accepted by stringToLocalDate, tried in this order. */
    private static final List<DateTimeFormatter> PARSE_FORMATTERS = List.of(
            DateTimeFormatter.ISO_LOCAL_DATE,
            DateTimeFormatter.ofPattern("dd/MM/uuuu").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.ofPattern("dd-MM-uuuu").withResolverStyle(ResolverStyle.STRICT),
            DateTimeFormatter.BASIC_ISO_DATE);

    private DateUtils() {
    }

    /** The calendar date of the instant in the system zone; null gives null. Accepts java.sql.Date and Timestamp. */
    public static LocalDate dateToLocalDate(Date date) {
        if (Objects.isNull(date)) {
            return null;
        }
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** The date and time of the instant in the system zone; null gives null. */
    public static LocalDateTime dateToLocalDateTime(Date date) {
        if (Objects.isNull(date)) {
            return null;
        }
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    /** Start of the day in the system zone; null gives null. Equal LocalDates give equal Dates. */
    public static Date localDateToDate(LocalDate localDate) {
        if (Objects.isNull(localDate)) {
            return null;
        }
        return Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /** The instant of the local date-time in the system zone; null gives null. */
    public static Date localDateTimeToDate(LocalDateTime localDateTime) {
        if (Objects.isNull(localDateTime)) {
            return null;
        }
        return Date.from(localDateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** ISO text yyyy-MM-dd (DATE_TIME_FORMATTER); null gives null. */
    public static String localDateToString(LocalDate localDate) {
        return Objects.isNull(localDate) ? null : DATE_TIME_FORMATTER.format(localDate);
    }

    /** Brazilian text dd/MM/yyyy; null gives null. */
    public static String localDateToStringFormatoBrasileiro(LocalDate localDate) {
        return Objects.isNull(localDate) ? null : DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS.format(localDate);
    }

    /** Competence text MM/yyyy; null gives null. */
    public static String localDateToCompetenciaStringFormatoBrasileiro(LocalDate localDate) {
        return Objects.isNull(localDate) ? null : COMPETENCIA_FORMATTER_FORMATO_BRASILEIRO.format(localDate);
    }

    /** Brazilian text dd/MM/yyyy HH:mm:ss; null gives null. */
    public static String localDateTimeToStringFormatoBrasileiro(LocalDateTime localDateTime) {
        return Objects.isNull(localDateTime) ? null : DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS_COMPLETO.format(localDateTime);
    }

    /** Time of day HH:mm:ss; null gives null. */
    public static String localDateTimeToHoraFormatoBrasileiro(LocalDateTime localDateTime) {
        return Objects.isNull(localDateTime) ? null : HORA_FORMATTER_FORMATO_BRASILEIRO.format(localDateTime);
    }

    /**
     * Parses a date written as yyyy-MM-dd (also the date part of an ISO or database date-time such
     * as "2024-03-01 00:00:00" or "2024-03-01T10:00"), dd/MM/yyyy, dd-MM-yyyy or yyyyMMdd. Null
     * gives null; any other text throws DateTimeParseException.
     */
    public static LocalDate stringToLocalDate(String value) {
        if (Objects.isNull(value)) {
            return null;
        }
        String text = value.trim();
        // A date-time keeps only its date part: "2024-03-01 00:00:00.0" or "2024-03-01T10:00:00".
        if (text.length() > 10 && text.matches("^\\d{4}-\\d{2}-\\d{2}[ T].*")) {
            text = text.substring(0, 10);
        } else if (text.length() > 10 && text.matches("^\\d{2}/\\d{2}/\\d{4} .*")) {
            text = text.substring(0, 10);
        }
        for (DateTimeFormatter formatter : PARSE_FORMATTERS) {
            try {
                return LocalDate.parse(text, formatter);
            } catch (DateTimeParseException e) {
                // tries the next form
            }
        }
        throw new DateTimeParseException(String.format("Data inválida: %s", value), value, 0);
    }

    /** The earlier of the two dates; when one is null the other is returned. */
    public static LocalDate menorData(LocalDate data1, LocalDate data2) {
        if (Objects.isNull(data1)) {
            return data2;
        }
        if (Objects.isNull(data2)) {
            return data1;
        }
        return data1.isAfter(data2) ? data2 : data1;
    }

    /** True when the due date is before today; a null date is not overdue. */
    public static Boolean isVencido(LocalDate dataVencimento) {
        return Objects.nonNull(dataVencimento) && dataVencimento.isBefore(LocalDate.now());
    }

    /** Days from inicio to fim (negative when fim is earlier). */
    public static Long daysBetween(LocalDate inicio, LocalDate fim) {
        return ChronoUnit.DAYS.between(inicio, fim);
    }

    /**
     * Whole months from inicio to fim, as java.time counts them (a month is complete only when the
     * day of month is reached again): 20 Jan to 19 Mar gives 1, 20 Jan to 20 Mar gives 2. Works for
     * LocalDate and YearMonth alike; negative when fim is earlier.
     */
    public static Long monthsBetween(Temporal inicio, Temporal fim) {
        return ChronoUnit.MONTHS.between(inicio, fim);
    }

    /**
     * Months between the dates as Delphi's DateUtils.MonthsBetween counts them, which the legacy
     * Delphi calculation used: the absolute day span divided by ApproxDaysPerMonth (30.4375),
     * truncated. It is an approximation, so it may differ by one from a calendar count near the
     * same day of month (e.g. 31 Jan to 1 Mar 2023 is 29 days, 0 months), and it never is
     * negative.
     */
    public static Long monthsBetweenDelphi(LocalDate inicio, LocalDate fim) {
        long dias = Math.abs(ChronoUnit.DAYS.between(inicio, fim));
        return (long) Math.floor(dias / DELPHI_APPROX_DAYS_PER_MONTH);
    }

    /**
     * Years between the dates as Delphi's DateUtils.YearsBetween counts them: the absolute day
     * span divided by ApproxDaysPerYear (365.25), truncated. Never negative.
     */
    public static Long yearsBetweenDelphi(LocalDate inicio, LocalDate fim) {
        long dias = Math.abs(ChronoUnit.DAYS.between(inicio, fim));
        return (long) Math.floor(dias / DELPHI_APPROX_DAYS_PER_YEAR);
    }

    /** The last day of the date's month; null gives null. */
    public static LocalDate getLocalDateComUltimoDiaDoMes(LocalDate data) {
        return Objects.isNull(data) ? null : data.with(TemporalAdjusters.lastDayOfMonth());
    }

    /** True when year, month and day form an existing date (e.g. 29/02/2023 does not). */
    public static boolean isValidDate(int ano, int mes, int dia) {
        try {
            LocalDate.of(ano, mes, dia);
            return true;
        } catch (DateTimeException e) {
            return false;
        }
    }

    /**
     * The given day in the month after ano/mes; a day the month lacks becomes its last day (day 31
     * after January 2024 gives 29 February 2024).
     */
    public static LocalDate getSameDiaMesSeguinte(int ano, int mes, int dia) {
        YearMonth mesSeguinte = YearMonth.of(ano, mes).plusMonths(1);
        return mesSeguinte.atDay(Math.min(dia, mesSeguinte.lengthOfMonth()));
    }

    /** The given day in the month after the current one, clamped to that month's length. */
    public static LocalDate getSameDiaMesSeguinte(int dia) {
        LocalDate hoje = LocalDate.now();
        return getSameDiaMesSeguinte(hoje.getYear(), hoje.getMonthValue(), dia);
    }
}
