package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Path;
import java.util.Objects;

/**
 * Collects the layout file, the data and the ObjectMapper of a report and builds the {@link EloReport}.
 */
public class EloReportBuilder {

    /**
     * Report engine the layout file is written for.
     */
    public enum Engine {
        JASPER,
        CRYSTAL
    }

    private final Engine engine;
    private Path reportFile;
    private ReportDatasource reportDatasource;
    private ObjectMapper objectMapper;

    EloReportBuilder(Engine engine) {
        this.engine = engine;
    }

    public EloReportBuilder reportFile(Path reportFile) {
        this.reportFile = reportFile;
        return this;
    }

    public EloReportBuilder setReportDatasource(ReportDatasource reportDatasource) {
        this.reportDatasource = reportDatasource;
        return this;
    }

    public EloReportBuilder setObjectMapper(ObjectMapper objectMapper) {
        this.objectMapper = objectMapper;
        return this;
    }

    /**
     * @throws NullPointerException when the layout file or the datasource is missing
     */
    public EloReport build() {
        Objects.requireNonNull(reportFile, "O arquivo do relatório não foi informado.");
        Objects.requireNonNull(reportDatasource, "O datasource do relatório não foi informado.");
        return new EloReport(engine, reportFile, reportDatasource,
                objectMapper == null ? new ObjectMapper().findAndRegisterModules() : objectMapper);
    }
}
