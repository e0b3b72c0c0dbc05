package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.ReportDatasets;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A report ready to export: layout file, engine and data.
 *
 * <p>PDF export needs the layout engine (JasperReports for .jrxml/.jasper, Crystal for .rpt), which this
 * application does not carry: {@link #exportToPdf()} fails with {@link UnsupportedOperationException}. CSV export
 * writes the records of the main dataset ("main", else the first one added), one column per field.
 */
public class EloReport {

    static final String MAIN_DATASET = "main";

    private final EloReportBuilder.Engine engine;
    private final Path reportFile;
    private final ReportDatasource reportDatasource;
    private final ObjectMapper objectMapper;

    EloReport(EloReportBuilder.Engine engine, Path reportFile, ReportDatasource reportDatasource, ObjectMapper objectMapper) {
        this.engine = engine;
        this.reportFile = reportFile;
        this.reportDatasource = reportDatasource;
        this.objectMapper = objectMapper;
    }

    /**
     * @throws UnsupportedOperationException always: no layout engine is available to render the PDF
     */
    public byte[] exportToPdf() {
        throw new UnsupportedOperationException(String.format(
                "Não é possível gerar o PDF do relatório %s: o motor de relatórios %s não está disponível na aplicação.",
                reportFile, engine));
    }

    /**
     * @return the records of the main dataset as CSV (UTF-8, comma separated, header line with the field names)
     */
    public byte[] exportToCsv() {
        ReportDatasets datasets = reportDatasource.loadDatasets();
        Dataset<?> dataset = datasets.contains(MAIN_DATASET) ? datasets.get(MAIN_DATASET)
                : datasets.asMap().values().stream().findFirst().orElse(null);

        List<Map<String, Object>> rows = new ArrayList<>();
        if (dataset != null) {
            for (Object record : dataset.getRecords()) {
                rows.add(objectMapper.convertValue(record, new TypeReference<Map<String, Object>>() {
                }));
            }
        }

        Set<String> columns = new LinkedHashSet<>();
        rows.forEach(row -> columns.addAll(row.keySet()));

        StringBuilder csv = new StringBuilder();
        appendLine(csv, new ArrayList<>(columns));
        for (Map<String, Object> row : rows) {
            List<Object> values = new ArrayList<>();
            for (String column : columns) {
                values.add(row.get(column));
            }
            appendLine(csv, values);
        }
        return csv.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void appendLine(StringBuilder csv, List<?> values) {
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                csv.append(',');
            }
            csv.append(escape(values.get(i)));
        }
        csv.append("\r\n");
    }

    private static String escape(Object value) {
        if (value == null) {
            return "";
        }
        String text = String.valueOf(value);
        if (text.contains(",") || text.contains("\"") || text.contains("\n") || text.contains("\r")) {
            return '"' + text.replace("\"", "\"\"") + '"';
        }
        return text;
    }
}
