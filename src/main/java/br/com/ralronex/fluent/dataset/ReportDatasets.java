package br.com.ralronex.fluent.dataset;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The datasets loaded for one report run, by name, in the order they were added.
 */
public class ReportDatasets {

    private final Map<String, Dataset<?>> datasets = new LinkedHashMap<>();

    public void put(String name, Dataset<?> dataset) {
        datasets.put(name, dataset);
    }

    /**
     * @return the dataset of that name, or null when there is none
     */
    public Dataset<?> get(String name) {
        return datasets.get(name);
    }

    public boolean contains(String name) {
        return datasets.containsKey(name);
    }

    public Map<String, Dataset<?>> asMap() {
        return Collections.unmodifiableMap(datasets);
    }
}
