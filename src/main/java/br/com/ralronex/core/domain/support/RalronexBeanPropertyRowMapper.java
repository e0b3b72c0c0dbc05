/*
 * Maps each result-set row to a bean but intercepts only properties typed Boolean, boolean or
 * enum. getColumnValue reads the raw column through JdbcUtils and passes it to toBoolean or
 * toEnum, while every other property type falls through to Spring's default conversion. toEnum
 * uses normalize so that codes and column values compare as the same text.
 */
package br.com.ralronex.core.domain.support;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * {@link BeanPropertyRowMapper} for the legacy schema: besides the usual conversions it reads
 * 'S'/'N' (and 1/0) columns into Boolean properties and code columns into enums that implement
 * {@link EnumConverter} (matched by code, then by name).
 */
public class RalronexBeanPropertyRowMapper<T> extends BeanPropertyRowMapper<T> {

    public RalronexBeanPropertyRowMapper(Class<T> mappedClass) {
        super(mappedClass);
    }

    @Override
    protected Object getColumnValue(ResultSet rs, int index, PropertyDescriptor pd) throws SQLException {
        Class<?> type = pd.getPropertyType();
        // The raw value is read without a required type, so whatever the driver returns (Boolean,
        // Number or String) reaches toBoolean.
        if (type == Boolean.class || type == boolean.class) {
            Object value = JdbcUtils.getResultSetValue(rs, index);
            return toBoolean(value);
        }
        if (type != null && type.isEnum()) {
            Object value = JdbcUtils.getResultSetValue(rs, index);
            return toEnum(value, type);
        }
        return super.getColumnValue(rs, index, pd);
    }

    private static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates, so 0.5 reads as false, and any nonzero integer, such as 2 or -1,
            // reads as true.
            return ((Number) value).intValue() != 0;
        }
        String text = value.toString().trim();
        // Unlike SimNao.toBoolean, unrecognised text such as "X" or "N" gives false, not null.
        return "S".equalsIgnoreCase(text) || "1".equals(text) || "true".equalsIgnoreCase(text)
                || "T".equalsIgnoreCase(text) || "Y".equalsIgnoreCase(text);
    }

    @SuppressWarnings({"rawtypes"})
    private static Object toEnum(Object value, Class<?> type) {
        if (value == null) {
            return null;
        }
        // Integer and Long values keep their plain text, while a BigDecimal from a numeric column
        // is normalized, so 2.00 becomes "2" and matches a code of 2L.
        String text = value instanceof Number && !(value instanceof java.math.BigDecimal)
                ? value.toString() : normalize(value);
        Object[] constants = type.getEnumConstants();
        if (EnumConverter.class.isAssignableFrom(type)) {
            for (Object constant : constants) {
                Object code = ((EnumConverter) constant).getValue();
                if (code != null && normalize(code).equals(text)) {
                    return constant;
                }
            }
        }
        // This falls back to the constant name, ignoring case, so "residencial" gives RESIDENCIAL;
        // a value that matches nothing throws instead of returning null.
        for (Object constant : constants) {
            if (((Enum<?>) constant).name().equalsIgnoreCase(text)) {
                return constant;
            }
        }
        throw new IllegalArgumentException(
                String.format("Valor '%s' não corresponde a nenhuma constante de %s", value, type.getSimpleName()));
    }

    /**
     * Text of a value, with numbers written without a fraction when they have none (so 1.0 and 1
     * match the code "1").
     */
    private static String normalize(Object value) {
        if (value instanceof java.math.BigDecimal) {
            java.math.BigDecimal number = ((java.math.BigDecimal) value).stripTrailingZeros();
            // For example, 10.50 strips to 10.5 (scale 1) and gives "10.5"; 100 strips to 1E+2
            // (scale -2), and toBigInteger gives "100" rather than "1E+2".
            return number.scale() <= 0 ? number.toBigInteger().toString() : number.toPlainString();
        }
        return value.toString().trim();
    }
}
