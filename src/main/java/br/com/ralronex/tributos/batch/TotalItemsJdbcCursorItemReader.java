/*
 * JDBC cursor reader that counts, before the step starts, how many rows its query will return and
 * stores that count in the step execution context under "totalItems". The count is only taken when
 * the query was set through setSqlWithTotalTracking; plain setSql leaves the count query unset.
 * The query is wrapped as a derived table after any top-level ORDER BY is removed by a small
 * scanner that tracks parentheses and quotes. A failed count stores 0 and the step carries on.
 */
package br.com.ralronex.tributos.batch;

import java.util.Objects;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.jdbc.core.JdbcTemplate;

@Slf4j
public abstract class TotalItemsJdbcCursorItemReader<T> extends JdbcCursorItemReader<T> {

    /**
     * Set only by setSqlWithTotalTracking, which also makes this the query the cursor runs, so the
     * count and the read always use the same SQL.
     */
    private String sqlForTotalCount;

    protected void setSqlWithTotalTracking(String sql) {
        this.sqlForTotalCount = sql;
        setSql(sql);
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        // With no tracked SQL or no DataSource the step starts without writing any totalItems
        // entry.
        if (sqlForTotalCount == null || sqlForTotalCount.isBlank() || getDataSource() == null) {
            return;
        }

        long start = System.currentTimeMillis();
        // ORDER BY is dropped, unless a row limit follows it, because it does not change the count,
        // and some databases reject it inside a derived table.
        String countBaseSql = stripTopLevelOrderBy(sqlForTotalCount);
        // E.g. "SELECT id FROM t ORDER BY id" becomes "SELECT COUNT(*) FROM (SELECT id FROM t)
        // total_items".
        String countSql = String.format("SELECT COUNT(*) FROM (%s) total_items", countBaseSql);

        try {
            JdbcTemplate jdbcTemplate = new JdbcTemplate(Objects.requireNonNull(getDataSource()));
            Long total = jdbcTemplate.queryForObject(countSql, Long.class);
            // A null count result is stored as 0.
            long resolvedTotal = total == null ? 0L : total;
            stepExecution.getExecutionContext().putLong("totalItems", resolvedTotal);
            log.info("Batch - Step {} - totalItems={} calculado em {}ms",
                    stepExecution.getStepName(),
                    resolvedTotal,
                    System.currentTimeMillis() - start);
        } catch (Exception ex) {
            // On any failure 0 is stored, so later readers of totalItems find the key either way.
            stepExecution.getExecutionContext().putLong("totalItems", 0L);
            log.warn("Batch - Step {} - erro ao calcular totalItems, seguindo com fallback (0).",
                    stepExecution.getStepName(), ex);
        }
    }

    /**
     * A trailing semicolon is removed first, since it would break the derived table; "SELECT a
     * FROM t ORDER BY a;" yields "SELECT a FROM t", while "SELECT a FROM t ORDER BY a LIMIT 10"
     * comes back whole because the limit changes the count.
     */
    static String stripTopLevelOrderBy(String sql) {
        String normalized = sql.trim();
        if (normalized.endsWith(";")) {
            normalized = normalized.substring(0, normalized.length() - 1).trim();
        }

        int orderByIndex = findTopLevelOrderByIndex(normalized);
        if (orderByIndex < 0 || hasRowLimit(normalized.substring(orderByIndex))) {
            return normalized;
        }
        return normalized.substring(0, orderByIndex).trim();
    }

    /**
     * Checks every position of the text after ORDER BY for LIMIT, OFFSET or FETCH as a whole word
     * in any case.
     */
    private static boolean hasRowLimit(String tail) {
        for (int i = 0; i < tail.length(); i++) {
            if (matchesKeyword(tail, i, "limit") || matchesKeyword(tail, i, "offset")
                    || matchesKeyword(tail, i, "fetch")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of the first ORDER BY outside all parentheses and quotes, or -1 if there
     * is none; in "SELECT * FROM (SELECT x FROM t ORDER BY x) s ORDER BY y" only the second one
     * counts.
     */
    private static int findTopLevelOrderByIndex(String sql) {
        int depth = 0;
        boolean inSingleQuote = false;
        boolean inDoubleQuote = false;

        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);

            if (c == '\'' && !inDoubleQuote) {
                inSingleQuote = !inSingleQuote;
                continue;
            }
            if (c == '"' && !inSingleQuote) {
                inDoubleQuote = !inDoubleQuote;
                continue;
            }
            if (inSingleQuote || inDoubleQuote) {
                continue;
            }

            if (c == '(') {
                depth++;
                continue;
            }
            if (c == ')') {
                // Clamping at zero means a stray closing parenthesis cannot push depth below the
                // top level.
                depth = Math.max(0, depth - 1);
                continue;
            }

            if (depth == 0 && isOrderByAt(sql, i)) {
                return i;
            }
        }

        return -1;
    }

    private static boolean isOrderByAt(String sql, int index) {
        if (!matchesKeyword(sql, index, "order")) {
            return false;
        }
        // ORDER and BY may be separated by any amount of whitespace, including line breaks.
        int afterOrder = skipWhitespaces(sql, index + "order".length());
        return matchesKeyword(sql, afterOrder, "by");
    }

    /**
     * Matches case-insensitively and only as a whole word: the characters before and after must
     * not be letters or digits, so "reorder" is not matched; the keyword itself must be given in
     * lower case.
     */
    private static boolean matchesKeyword(String sql, int index, String keyword) {
        if (index < 0 || index + keyword.length() > sql.length()) {
            return false;
        }
        if (index > 0 && Character.isLetterOrDigit(sql.charAt(index - 1))) {
            return false;
        }
        for (int i = 0; i < keyword.length(); i++) {
            char source = Character.toLowerCase(sql.charAt(index + i));
            if (source != keyword.charAt(i)) {
                return false;
            }
        }
        int end = index + keyword.length();
        return end >= sql.length() || !Character.isLetterOrDigit(sql.charAt(end));
    }

    /**
     * Returns the first index at or after index that is not whitespace, or the string length.
     */
    private static int skipWhitespaces(String sql, int index) {
        int i = index;
        while (i < sql.length() && Character.isWhitespace(sql.charAt(i))) {
            i++;
        }
        return i;
    }
}
