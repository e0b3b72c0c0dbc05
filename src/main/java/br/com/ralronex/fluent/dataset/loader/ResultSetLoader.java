/*
 * Each load call builds a new NamedParameterJdbcTemplate on the data source and runs the query
 * again, so repeated loads re-read the database instead of reusing rows.
 */
package br.com.ralronex.fluent.dataset.loader;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.SimpleDataset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Loads a dataset by running an SQL query with named parameters; each row becomes a map of column label to value.
 */
public class ResultSetLoader implements DatasetLoader<Map<String, Object>> {

    private final String sql;

    private final Map<String, ?> params;

    private final DataSource dataSource;

    public ResultSetLoader(String sql, Map<String, ?> params, DataSource dataSource) {
        this.sql = sql;
        // A null parameter map becomes an empty one, which suits queries without named parameters.
        this.params = params == null ? new HashMap<>() : params;
        this.dataSource = dataSource;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Dataset<Map<String, Object>> load() {
        // queryForList gives one map per row, keyed by column label; a query with no rows gives an
        // empty dataset.
        List<Map<String, Object>> rows = new NamedParameterJdbcTemplate(dataSource).queryForList(sql, params);
        // The double cast is needed because Map.class is a raw Class, so the reported record type
        // is plain Map.
        return SimpleDataset.of(rows, (Class<Map<String, Object>>) (Class<?>) Map.class);
    }
}
