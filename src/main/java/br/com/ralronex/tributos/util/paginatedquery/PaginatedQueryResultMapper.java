/*
 * Contract for turning one raw native-query row into a result object, plus default helpers that
 * convert JDBC column values to Java types. Implementations write map and call the helpers on each
 * column.
 */
package br.com.ralronex.tributos.util.paginatedquery;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

public interface PaginatedQueryResultMapper<R> {

    /**
     * Receives the row as the query returns it, which JPA gives as an Object[] when several
     * columns are selected.
     */
    R map(Object object);

    /**
     * A null value becomes the text "null", not null.
     */
    default String toString(Object object) {
        return String.valueOf(object);
    }
    /**
     * A null value becomes "null" and fails with NumberFormatException; toInteger behaves the same
     * way.
     */
    default Long toLong(Object object) {
        return Long.valueOf(String.valueOf(object));
    }
    default Integer toInteger(Object object) {
        return Integer.valueOf(String.valueOf(object));
    }

    /**
     * A null value throws NullPointerException.
     */
    default BigDecimal toBigDecimal(Object object) {
        return new BigDecimal(object.toString());
    }

    default LocalDate toLocalDate(Object object){
        if(object == null) return null;
        // Timestamp and java.sql.Date extend java.util.Date, so their cases must precede the
        // java.util.Date case, which converts through the system default zone. Any other value is
        // parsed as ISO yyyy-MM-dd text.
        return switch (object){
            case Timestamp timestamp -> timestamp.toLocalDateTime().toLocalDate();
            case Date date -> date.toLocalDate();
            case LocalDateTime localDateTime -> localDateTime.toLocalDate();
            case LocalDate localDate -> localDate;
            case java.util.Date utilDate -> utilDate.toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDate();
            default -> LocalDate.parse(String.valueOf(object));
        };
    }

    /**
     * Runs the action only when the object and the mapped value are both non-null, so an absent
     * column leaves the target untouched.
     */
    default <U> void mapAttribute(Object object, Function<? super Object, ? extends U> mapper, Consumer<? super U> action) {
        Optional.ofNullable(object)
                .map(mapper)
                .ifPresent(action);
    }
}
