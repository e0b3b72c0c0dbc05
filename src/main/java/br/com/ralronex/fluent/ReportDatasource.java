package br.com.ralronex.fluent;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.fluent.param.ParamLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data of a report: named dataset loaders, fixed parameters and parameter loaders, read when the report runs.
 */
public class ReportDatasource {

    private final Map<String, DatasetLoader<?>> datasetLoaders;

    private final List<Param> params;

    private final List<ParamLoader> paramLoaders;

    private ReportDatasource(Builder builder) {
        this.datasetLoaders = Collections.unmodifiableMap(new LinkedHashMap<>(builder.datasetLoaders));
        this.params = Collections.unmodifiableList(new ArrayList<>(builder.params));
        this.paramLoaders = Collections.unmodifiableList(new ArrayList<>(builder.paramLoaders));
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Runs every dataset loader, in the order they were added.
     */
    public ReportDatasets loadDatasets() {
        ReportDatasets datasets = new ReportDatasets();
        datasetLoaders.forEach((name, loader) -> {
            Dataset<?> dataset = loader.load();
            datasets.put(name, dataset);
        });
        return datasets;
    }

    /**
     * The parameters of the report: those of the loaders (in order) and then the fixed ones; a later parameter
     * replaces an earlier one of the same name.
     */
    public Map<String, Object> loadParams(ReportDatasets datasets) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (ParamLoader loader : paramLoaders) {
            for (Param param : loader.load(datasets)) {
                values.put(param.getName(), param.getValue());
            }
        }
        for (Param param : params) {
            values.put(param.getName(), param.getValue());
        }
        return values;
    }

    public static class Builder {

        private final Map<String, DatasetLoader<?>> datasetLoaders = new LinkedHashMap<>();
        private final List<Param> params = new ArrayList<>();
        private final List<ParamLoader> paramLoaders = new ArrayList<>();

        private Builder() {
        }

        public <T> Builder add(String name, DatasetLoader<T> loader) {
            datasetLoaders.put(name, loader);
            return this;
        }

        public Builder param(Param param) {
            params.add(param);
            return this;
        }

        public Builder params(ParamLoader loader) {
            paramLoaders.add(loader);
            return this;
        }

        public ReportDatasource build() {
            return new ReportDatasource(this);
        }
    }
}
