/*
 * Builds paged and sorted SQL text, and in-memory comparators, from Spring Data Pageable and Sort.
 * getSqlComPaginacao appends the ORDER BY from getFinalSort, then wraps the query in the paging
 * syntax of the DataSource's database type. getCountTotal runs the same SQL inside a count(*) with
 * the same parameters.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.exception.PaginationException;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.springframework.batch.support.DatabaseType;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.MetaDataAccessException;

public final class SqlUtils {

    private SqlUtils() {
    }

    /**
     * Any metadata failure while detecting the database becomes a PaginationException.
     */
    public static String withPagination(String query, Pageable pageable, DataSource dataSource) {
        try {
            return withPagination(query, pageable, DatabaseType.fromMetaData(dataSource));
        } catch (MetaDataAccessException e) {
            throw new PaginationException("Erro ao extrair os metadados do banco", e);
        }
    }

    /**
     * Postgres and H2 get LIMIT/OFFSET and Oracle gets a ROWNUM wrapper; any other type returns
     * the query without paging. Example: page 2 of size 20 has offset 40. That gives LIMIT 20
     * OFFSET 40, or on Oracle ROWNUM up to 60 and RN above 40, i.e. rows 41 to 60.
     */
    public static String withPagination(String query, Pageable pageable, DatabaseType dbType) {
        StringBuilder queryBuilder = new StringBuilder();
        if (DatabaseType.POSTGRES.equals(dbType) || DatabaseType.H2.equals(dbType)) {
            queryBuilder.append(query)
                    .append(" LIMIT ").append(pageable.getPageSize())
                    .append(" OFFSET ").append(pageable.getOffset());
        } else if (DatabaseType.ORACLE.equals(dbType)) {
            final long fim = pageable.getOffset() + pageable.getPageSize();
            queryBuilder.append("SELECT * FROM (SELECT R.*, ROWNUM AS RN FROM (")
                    .append(query)
                    .append(String.format(") R WHERE ROWNUM <= %d) v WHERE V.RN > %d", fim, pageable.getOffset()));
        } else {
            return query;
        }
        return queryBuilder.toString();
    }

    public static String convertSortToString(Sort sort) {
        return sort.stream()
                .map(property -> String.format("%s %s", property.getProperty(), property.getDirection().name()))
                .collect(Collectors.joining(", "));
    }

    /**
     * Throws NullPointerException for a null DataSource, and EloValidationException for any type
     * other than Oracle, Postgres or H2.
     */
    public static DatabaseType getDatabaseType(DataSource dataSource) {
        DatabaseType databaseType;
        try {
            databaseType = DatabaseType.fromMetaData(Objects.requireNonNull(dataSource));
        } catch (MetaDataAccessException e) {
            throw new PaginationException("Erro ao extrair os metadados do banco", e);
        }

        if (!Arrays.asList(DatabaseType.ORACLE, DatabaseType.POSTGRES, DatabaseType.H2).contains(databaseType)) {
            throw new EloValidationException("Tipo de banco de dados não suportado.");
        }

        return databaseType;
    }

    public static String getFinalSort(Pageable pageable) {
        // The sort goes into the SQL text, so only plain column names are taken.
        pageable.getSort().forEach(order -> {
            if (!order.getProperty().matches("[A-Za-z0-9_.]+")) {
                throw new IllegalArgumentException("Ordenação inválida: " + order.getProperty());
            }
        });
        // Sort.toString renders orders like "nome: ASC", and removing the colon gives "nome ASC".
        // An unsorted Sort renders as UNSORTED, which is erased, so no ORDER BY is added.
        var pageableSort = pageable.getSort().toString().replace(":", "").replaceAll("(?i)unsorted", "");

        var finalSort = "";
        if (!pageableSort.isEmpty()) {
            finalSort = finalSort.concat(" ORDER BY " + pageableSort);
        }

        return finalSort;
    }

    /**
     * Reads each sort property by reflection from a field declared on the item's own class; an
     * inherited field is not found and raises IllegalArgumentException. Nulls sort after non-nulls
     * when ascending and first when descending, because reversed flips the whole comparison.
     * Orders chain with thenComparing, and an empty Sort treats all items as equal.
     */
    public static <T> Comparator<T> toComparator(Sort sort) {
        return sort.stream()
                .map(order -> {
                    Comparator<T> comparator = (item1, item2) -> {
                        try {
                            Field field = item1.getClass().getDeclaredField(order.getProperty());
                            field.setAccessible(true);
                            Comparable value1 = (Comparable) field.get(item1);
                            Comparable value2 = (Comparable) field.get(item2);
                            if (value1 == null || value2 == null) {
                                return value1 == value2 ? 0 : (value1 == null ? 1 : -1);
                            }
                            return value1.compareTo(value2);
                        } catch (Exception e) {
                            throw new IllegalArgumentException("Error accessing field: " + order.getProperty(), e);
                        }
                    };
                    return order.isDescending() ? comparator.reversed() : comparator;
                })
                .reduce(Comparator::thenComparing)
                .orElse((item1, item2) -> 0);
    }

    public static Long getCountTotal(
            String sql,
            MapSqlParameterSource params,
            NamedParameterJdbcTemplate jdbcTemplate
    ) {
        // The query runs as a derived table named count_query, and the single total column is read
        // as a Long.
        var sqlCount = String.format("select count(*) as total from (%s) count_query", sql);

        return jdbcTemplate.queryForObject(sqlCount, params, (rs, rowNum) -> rs.getLong("total"));
    }

    public static String getSqlComPaginacao(String sql, Pageable pageable, NamedParameterJdbcTemplate jdbcTemplate) {
        var finalSort = getFinalSort(pageable);
        return withPagination(sql.concat(finalSort), pageable, jdbcTemplate.getJdbcTemplate().getDataSource());
    }

}
