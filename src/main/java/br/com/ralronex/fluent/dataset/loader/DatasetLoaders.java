package br.com.ralronex.fluent.dataset.loader;

import br.com.ralronex.fluent.dataset.SimpleDataset;

import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Factories of {@link DatasetLoader}s: from records in memory, from a single record, or from an SQL query.
 */
public final class DatasetLoaders {

    private DatasetLoaders() {
    }

    public static <T> DatasetLoader<T> fromRecords(List<T> records, Class<T> recordType) {
        return () -> SimpleDataset.of(records, recordType);
    }

    public static <T> DatasetLoader<T> single(T record, Class<T> recordType) {
        return () -> SimpleDataset.single(record, recordType);
    }

    /**
     * @param sql    query with named parameters (:name)
     * @param params values of the named parameters
     */
    public static ResultSetLoader jdbc(String sql, Map<String, ?> params, DataSource dataSource) {
        return new ResultSetLoader(sql, params, dataSource);
    }
}
