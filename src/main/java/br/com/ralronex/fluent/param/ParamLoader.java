package br.com.ralronex.fluent.param;

import br.com.ralronex.fluent.dataset.ReportDatasets;
import br.com.ralronex.fluent.dataset.loader.ResultSetLoader;

import java.util.Set;

import javax.sql.DataSource;

/**
 * Computes report parameters, possibly from the datasets already loaded for the report.
 */
public interface ParamLoader {

    /**
     * @param datasets the datasets loaded for the report, by name
     * @return the parameters
     */
    Set<Param> load(ReportDatasets datasets);

    /**
     * A dataset this loader's parameters go with (for example a header subreport), read from the data source.
     *
     * @throws UnsupportedOperationException when the loader has none
     */
    default ResultSetLoader datasetLoader(DataSource dataSource) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " não fornece dataset.");
    }
}
