package br.com.ralronex.report;

import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.ReportDatasets;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.jasperreports.engine.JRBand;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRElement;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRFrame;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JRSection;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.SimpleJasperReportsContext;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRCsvMetadataExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.export.SimpleWriterExporterOutput;
import net.sf.jasperreports.repo.RepositoryService;

/**
 * A report ready to export: layout file, engine and data, filled with JasperReports.
 *
 * <p>JASPER: the layout (.jrxml, compiled at first use, or .jasper) is read from its file, else from the copy on the
 * classpath under {@code reports/} (see {@link JasperLayouts}). The main dataset ("main", else the first one added)
 * feeds the detail band (records are beans: fields are their property names; SQL rows: fields are the column
 * labels); every other dataset is passed as a parameter of its own name holding a {@link JRDataSource}; the
 * parameters of the {@link ReportDatasource} are passed by name, with {@code REPORT_LOCALE} pt-BR unless given.
 * Subreports named by the layout are read beside it (or from the classpath copy).
 *
 * <p>CRYSTAL: the .rpt layout is not read; {@link CrystalStandInLayout} prints the same datasets and parameters
 * through a generic layout built in code.
 */
public class EloReport {

    static final String MAIN_DATASET = "main";

    private static final Locale PT_BR = Locale.forLanguageTag("pt-BR");
    private static final String CSV_COLUMN_NAME = JRCsvMetadataExporter.PROPERTY_COLUMN_NAME;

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
     * @return the filled report as PDF
     * @throws IllegalStateException when the layout cannot be read, compiled or filled
     */
    public byte[] exportToPdf() {
        try {
            JRPdfExporter exporter = new JRPdfExporter();
            exporter.setExporterInput(SimpleExporterInput.getInstance(fill()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(out));
            exporter.exportReport();
            return out.toByteArray();
        } catch (JRException | JRRuntimeException | IOException e) {
            throw failure("PDF", e);
        }
    }

    /**
     * @return the filled report as CSV (UTF-8): the columns the layout names with the
     *         {@code net.sf.jasperreports.export.csv.column.name} property, with a header line; a layout without
     *         them is exported cell by cell
     * @throws IllegalStateException when the layout cannot be read, compiled or filled
     */
    public byte[] exportToCsv() {
        try {
            List<JasperPrint> prints = fill();
            boolean metadata = engine == EloReportBuilder.Engine.CRYSTAL || namesCsvColumns(JasperLayouts.load(reportFile));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            SimpleWriterExporterOutput output = new SimpleWriterExporterOutput(out, StandardCharsets.UTF_8.name());
            if (metadata) {
                JRCsvMetadataExporter exporter = new JRCsvMetadataExporter();
                exporter.setExporterInput(SimpleExporterInput.getInstance(prints));
                exporter.setExporterOutput(output);
                exporter.exportReport();
            } else {
                JRCsvExporter exporter = new JRCsvExporter();
                exporter.setExporterInput(SimpleExporterInput.getInstance(prints));
                exporter.setExporterOutput(output);
                exporter.exportReport();
            }
            return out.toByteArray();
        } catch (JRException | JRRuntimeException | IOException e) {
            throw failure("CSV", e);
        }
    }

    private List<JasperPrint> fill() throws JRException, IOException {
        ReportDatasets datasets = reportDatasource.loadDatasets();
        Map<String, Object> params = new HashMap<>(reportDatasource.loadParams(datasets));
        params.putIfAbsent(JRParameter.REPORT_LOCALE, PT_BR);

        if (engine == EloReportBuilder.Engine.CRYSTAL) {
            return CrystalStandInLayout.fill(reportFile, datasets, params, objectMapper);
        }

        Dataset<?> main = datasets.contains(MAIN_DATASET) ? datasets.get(MAIN_DATASET)
                : datasets.asMap().values().stream().findFirst().orElse(null);
        datasets.asMap().forEach((name, dataset) -> {
            if (dataset != main) {
                params.putIfAbsent(name, dataSource(dataset));
            }
        });

        JasperReport layout = JasperLayouts.load(reportFile);
        SimpleJasperReportsContext context = new SimpleJasperReportsContext();
        List<RepositoryService> repositories = new ArrayList<>();
        repositories.add(JasperLayouts.subreports(Files.isRegularFile(reportFile) ? reportFile.toAbsolutePath().getParent() : null));
        repositories.addAll(context.getExtensions(RepositoryService.class));
        context.setExtensions(RepositoryService.class, repositories);

        JRDataSource dataSource = main == null ? new JREmptyDataSource(1) : dataSource(main);
        return List.of(JasperFillManager.getInstance((JasperReportsContext) context).fill(layout, params, dataSource));
    }

    /**
     * Records that are maps (SQL rows) are read by key; any other record is read as a bean, by property name.
     */
    @SuppressWarnings("unchecked")
    static JRDataSource dataSource(Dataset<?> dataset) {
        List<?> records = dataset.getRecords();
        if (Map.class.isAssignableFrom(dataset.getRecordType())) {
            return new JRMapCollectionDataSource((Collection<Map<String, ?>>) (Collection<?>) records);
        }
        return new JRBeanCollectionDataSource(records, false);
    }

    private static boolean namesCsvColumns(JasperReport layout) {
        List<JRBand> bands = new ArrayList<>();
        addBands(bands, layout.getTitle(), layout.getPageHeader(), layout.getColumnHeader(), layout.getColumnFooter(),
                layout.getPageFooter(), layout.getLastPageFooter(), layout.getSummary(), layout.getNoData());
        addBands(bands, section(layout.getDetailSection()));
        if (layout.getGroups() != null) {
            for (var group : layout.getGroups()) {
                addBands(bands, section(group.getGroupHeaderSection()));
                addBands(bands, section(group.getGroupFooterSection()));
            }
        }
        return bands.stream().anyMatch(band -> namesCsvColumns(band.getElements()));
    }

    private static JRBand[] section(JRSection section) {
        return section == null || section.getBands() == null ? new JRBand[0] : section.getBands();
    }

    private static void addBands(List<JRBand> bands, JRBand... candidates) {
        for (JRBand band : candidates) {
            if (band != null) {
                bands.add(band);
            }
        }
    }

    private static boolean namesCsvColumns(JRElement[] elements) {
        for (JRElement element : elements == null ? new JRElement[0] : elements) {
            if (element.hasProperties() && element.getPropertiesMap().containsProperty(CSV_COLUMN_NAME)) {
                return true;
            }
            if (element instanceof JRFrame && namesCsvColumns(((JRFrame) element).getElements())) {
                return true;
            }
        }
        return false;
    }

    private IllegalStateException failure(String format, Exception cause) {
        return new IllegalStateException(String.format("Não foi possível gerar o %s do relatório %s: %s",
                format, reportFile, cause.getMessage()), cause);
    }
}
