package br.com.ralronex.core.rsql.sql;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An SQL condition built from an RSQL query, with its named parameters ({@code :name}) and their
 * values.
 */
public class SqlWhere {

    private final String where;

    private final Map<String, Object> params;

    private SqlWhere(String where, Map<String, Object> params) {
        this.where = where;
        this.params = params;
    }

    /**
     * A condition without parameters.
     */
    public static SqlWhere of(String where) {
        return new SqlWhere(where, Collections.emptyMap());
    }

    public static SqlWhere of(String where, Map<String, Object> params) {
        return new SqlWhere(where, Collections.unmodifiableMap(new LinkedHashMap<>(params)));
    }

    public String getWhere() {
        return where;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return where + " " + params;
    }
}
