/*
 * Pairs a list of report rows with a mutable map of named parameters, built with of(...) and
 * chained withParam calls, each of which adds or overwrites one entry and returns the same
 * instance.
 */
package br.com.ralronex.core.common.dto.reports;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.ToString;

@ToString
public class ReportParams<T>{

    private final Map<String,Object> params = new HashMap<>();

    private final List<T> dataset;

    public ReportParams(List<T> dataset) {
        this.dataset=dataset;
    }

    public List<T> getDataset() {
        return dataset;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public ReportParams<T> withParam(String key, Object value){
        this.params.put(key,value);
        return this;
    }

    public static <T> ReportParams<T> of(List<T> dataset) {
        return new ReportParams<>(dataset);
    }
}
