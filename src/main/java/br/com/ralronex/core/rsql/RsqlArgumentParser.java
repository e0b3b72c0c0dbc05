/*
 * Converts the text of an RSQL argument to the Java type of the compared attribute. parse tries
 * the null literal, the java.time types, UUID, short and enums in turn, and hands every other type
 * to DefaultArgumentParser, with failures on the types it handles itself raised as
 * ArgumentFormatException. parseDate and parseEnum are static and are also called from RsqlUtils
 * when it builds SQL.
 */
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.github.tennaito.rsql.misc.ArgumentFormatException;
import com.github.tennaito.rsql.misc.DefaultArgumentParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.UUID;

/**
 * Argument parser for RSQL queries over entities: adds the java.time types, UUID and enums given by
 * name or by their {@link EnumConverter} value to the types the rsql-jpa parser knows.
 */
class RsqlArgumentParser extends DefaultArgumentParser {

    private static final DateTimeFormatter BRAZILIAN_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> T parse(String argument, Class<T> type) throws ArgumentFormatException, IllegalArgumentException {
        // The word null, in any case and with surrounding spaces, gives null for every type before
        // any conversion is tried.
        if (argument == null || "null".equalsIgnoreCase(argument.trim())) {
            return null;
        }
        try {
            if (type == LocalDate.class) {
                return (T) parseDate(argument.trim());
            }
            if (type == LocalDateTime.class) {
                String text = argument.trim();
                // A text of at most ten characters is taken as a date at midnight, so both
                // dd/MM/yyyy and yyyy-MM-dd work; longer texts must be ISO date-times.
                return (T) (text.length() <= 10 ? parseDate(text).atStartOfDay() : LocalDateTime.parse(text));
            }
            if (type == LocalTime.class) {
                return (T) LocalTime.parse(argument.trim());
            }
        } catch (DateTimeParseException e) {
            throw new ArgumentFormatException(argument, type);
        }
        if (type == UUID.class) {
            try {
                return (T) UUID.fromString(argument.trim());
            } catch (IllegalArgumentException e) {
                throw new ArgumentFormatException(argument, type);
            }
        }
        if (type == Short.class || type == short.class) {
            try {
                // Out-of-range values such as 40000 fail here and become ArgumentFormatException.
                return (T) Short.valueOf(argument.trim());
            } catch (NumberFormatException e) {
                throw new ArgumentFormatException(argument, type);
            }
        }
        if (type != null && type.isEnum()) {
            return (T) parseEnum(argument, (Class<? extends Enum>) type);
        }
        return super.parse(argument, type);
    }

    static LocalDate parseDate(String text) {
        // A slash selects the day/month/year pattern; otherwise a text longer than ten characters
        // is read as an ISO date-time and cut to its date, and anything else must be yyyy-MM-dd.
        if (text.contains("/")) {
            return LocalDate.parse(text, BRAZILIAN_DATE);
        }
        if (text.length() > 10) {
            return LocalDateTime.parse(text).toLocalDate();
        }
        return LocalDate.parse(text);
    }

    /**
     * The constant with this name or, for enums with a code, this code.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Enum<?> parseEnum(String argument, Class<? extends Enum> type) {
        String text = argument.trim();
        // Exact name comes first, then the EnumConverter code compared through its toString, then
        // the name ignoring case, so an exact name beats a matching code and a code beats a name
        // differing only in case.
        for (Enum<?> constant : type.getEnumConstants()) {
            if (constant.name().equals(text)) {
                return constant;
            }
        }
        if (EnumConverter.class.isAssignableFrom(type)) {
            for (Enum<?> constant : type.getEnumConstants()) {
                Object value = ((EnumConverter) constant).getValue();
                if (value != null && value.toString().equals(text)) {
                    return constant;
                }
            }
        }
        for (Enum<?> constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        throw new ArgumentFormatException(argument, type);
    }
}
