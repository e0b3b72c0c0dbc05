/*
 * Turns each dataset into rows of name-to-value maps, takes the union of their keys as columns,
 * formats every value to text and fills one JasperPrint per dataset from a layout compiled for
 * that column list. Only the first print carries the title with the file name and simple
 * parameters; later prints get a null title and that line is hidden. Compiled layouts are cached
 * by column list in a static map shared by all callers, so datasets with the same columns reuse
 * one JasperReport. With no datasets a single empty print with the title is returned.
 */
package br.com.ralronex.report;

import br.com.ralronex.fluent.dataset.Dataset;
import br.com.ralronex.fluent.dataset.ReportDatasets;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.AnnotatedMethod;
import com.fasterxml.jackson.databind.introspect.BeanPropertyDefinition;

import java.math.BigDecimal;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignSection;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.JRCsvMetadataExporter;
import net.sf.jasperreports.engine.type.OrientationEnum;
import net.sf.jasperreports.engine.type.PositionTypeEnum;
import net.sf.jasperreports.engine.type.TextAdjustEnum;
import net.sf.jasperreports.engine.type.WhenNoDataTypeEnum;

/**
 * Stands in for the Crystal Reports renderer of the .rpt layouts ({@code EloReportFactory.crystal()}): Crystal is an
 * outside report engine that no package registry serves, so it is not rebuilt and the .rpt file is not read. The
 * same datasets and parameters are printed through a plain generic JasperReports layout built here: on the first
 * page the layout's name and the simple parameters, then each dataset in the order it was added, with its name and
 * its records (a table when they have up to {@value #TABLE_MAX_COLUMNS} columns, else one "column: value" block per
 * record).
 */
final class CrystalStandInLayout {

    /**
     * Printable width in points: the landscape A4 width of 842 minus the 20-point left and right
     * margins.
     */
    private static final int WIDTH = 802;
    /**
     * Height of one text line in points; band heights and element positions are multiples of it.
     */
    private static final int LINE = 12;
    /**
     * Above this many columns a dataset is printed as label/value blocks; at 8 columns each table
     * column is 802 / 8 = 100 points wide.
     */
    private static final int TABLE_MAX_COLUMNS = 8;
    /**
     * Label width in the block layout; the value takes the rest of the half page, 401 - 140 = 261
     * points.
     */
    private static final int LABEL_WIDTH = 140;
    /**
     * compile declares these two parameters and uses them in its expressions, and fill sets them,
     * so the names must match in both places.
     */
    private static final String PARAM_TITULO = "TITULO";
    private static final String PARAM_DATASET = "DATASET";
    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** Layouts built for a list of columns, compiled once. */
    private static final Map<List<String>, JasperReport> COMPILED = new ConcurrentHashMap<>();

    private CrystalStandInLayout() {
    }

    /**
     * The locale comes from the caller's REPORT_LOCALE entry and is used both for number
     * formatting and in each fill; the caller's other parameters feed only the title.
     */
    static List<JasperPrint> fill(Path reportFile, ReportDatasets datasets, Map<String, Object> params,
            ObjectMapper objectMapper) throws JRException {
        Locale locale = (Locale) params.get(JRParameter.REPORT_LOCALE);
        List<JasperPrint> prints = new ArrayList<>();
        for (Map.Entry<String, Dataset<?>> entry : datasets.asMap().entrySet()) {
            List<Map<String, Object>> rows = rows(entry.getValue(), objectMapper);
            // Columns are the union of keys over all rows in first-seen order, so a key present in
            // only some rows still gets a column and the other rows print blank there. Example:
            // rows with keys {a,b} and {b,c} give columns a, b, c.
            Set<String> columnSet = new LinkedHashSet<>();
            rows.forEach(row -> columnSet.addAll(row.keySet()));
            List<String> columns = new ArrayList<>(columnSet);

            List<Map<String, ?>> data = new ArrayList<>();
            for (Map<String, Object> row : rows) {
                // Values are stored under positional names c0, c1, ... that match the fields
                // compile declares, so any column name, including spaces or accents, works; a
                // missing key stores null, which prints blank.
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; i < columns.size(); i++) {
                    values.put("c" + i, text(row.get(columns.get(i)), locale));
                }
                data.add(values);
            }
            // Example: dataset "itens" with 3 rows gives the caption "itens (3 registro(s))".
            String dataset = String.format("%s (%d registro(s))", entry.getKey(), rows.size());
            // prints is empty only before the first dataset is added, so only the first print gets
            // the title.
            prints.add(fill(columns, prints.isEmpty() ? title(reportFile, params, locale) : null, dataset, data, locale));
        }
        if (prints.isEmpty()) {
            // ALL_SECTIONS_NO_DETAIL in the layout makes this print with no columns or records
            // still show its title band.
            prints.add(fill(List.of(), title(reportFile, params, locale), "(sem dados)", List.of(), locale));
        }
        return prints;
    }

    private static JasperPrint fill(List<String> columns, String title, String dataset, List<Map<String, ?>> data,
            Locale locale) throws JRException {
        // List.copyOf gives an immutable key, and computeIfAbsent compiles at most once per column
        // list; a compile failure propagates from here as the unchecked JRRuntimeException.
        JasperReport layout = COMPILED.computeIfAbsent(List.copyOf(columns), CrystalStandInLayout::compile);
        Map<String, Object> params = new HashMap<>();
        params.put(PARAM_TITULO, title);
        params.put(PARAM_DATASET, dataset);
        params.put(JRParameter.REPORT_LOCALE, locale);
        // JRMapCollectionDataSource supplies each map's c<i> entries as the values of the matching
        // fields.
        return JasperFillManager.fillReport(layout, params, new JRMapCollectionDataSource(data));
    }

    /** The records as maps: SQL rows as they are, beans by their Jackson properties (name and getter). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Dataset<?> dataset, ObjectMapper objectMapper) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object record : dataset.getRecords()) {
            // Null records are dropped, so the count in the dataset caption covers only non-null
            // records.
            if (record == null) {
                continue;
            }
            if (record instanceof Map) {
                // Map records keep their own entry order; keys are turned to text with
                // String.valueOf.
                Map<String, Object> row = new LinkedHashMap<>();
                ((Map<Object, Object>) record).forEach((key, value) -> row.put(String.valueOf(key), value));
                rows.add(row);
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            // Bean records are read through Jackson's serialization introspection, so property
            // names follow its naming rules and annotations; a property with no getter is skipped.
            for (BeanPropertyDefinition property : objectMapper.getSerializationConfig()
                    .introspect(objectMapper.constructType(record.getClass())).findProperties()) {
                AnnotatedMethod getter = property.getGetter();
                if (getter != null) {
                    row.put(property.getName(), getter.getValue(record));
                }
            }
            rows.add(row);
        }
        return rows;
    }

    private static String title(Path reportFile, Map<String, Object> params, Locale locale) {
        StringBuilder title = new StringBuilder(String.valueOf(reportFile.getFileName()))
                .append(" - leiaute genérico (substitui o renderizador Crystal Reports)");
        // Parameters are listed in name order through the TreeMap. Only text, number, boolean and
        // the three date types are shown, so objects such as the locale are left out. Example:
        // {ENTIDADE=7, REPORT_LOCALE=pt_BR} adds only the line "ENTIDADE: 7".
        new TreeMap<>(params).forEach((name, value) -> {
            String text = value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                    || value instanceof Date || value instanceof LocalDate || value instanceof LocalDateTime
                    ? text(value, locale) : null;
            if (text != null) {
                title.append('\n').append(name).append(": ").append(text);
            }
        });
        return title.toString();
    }

    private static String text(Object value, Locale locale) {
        // Null stays null, so blankWhenNull on the text field prints nothing.
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            // BigDecimal, Double and Float get between two and ten decimals with locale grouping:
            // 1234.5 in pt_BR gives "1.234,50".
            return new DecimalFormat("#,##0.00########", DecimalFormatSymbols.getInstance(locale)).format(value);
        }
        // Other numbers, such as Integer and Long, are printed plainly, without grouping.
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "Sim" : "Não";
        }
        // Timestamp and java.sql.Date extend java.util.Date, so they are tested first to get
        // date-time and date-only formats. A plain Date is formatted in SimpleDateFormat's default
        // time zone.
        if (value instanceof Timestamp) {
            return ((Timestamp) value).toLocalDateTime().format(DATA_HORA);
        }
        if (value instanceof java.sql.Date) {
            return ((java.sql.Date) value).toLocalDate().format(DATA);
        }
        if (value instanceof Date) {
            return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format((Date) value);
        }
        if (value instanceof LocalDate) {
            return ((LocalDate) value).format(DATA);
        }
        if (value instanceof LocalDateTime) {
            return ((LocalDateTime) value).format(DATA_HORA);
        }
        if (value instanceof OffsetDateTime) {
            // Only the local date and time fields are printed; the offset is dropped.
            return ((OffsetDateTime) value).format(DATA_HORA);
        }
        // Byte arrays print as a fixed marker instead of their contents.
        if (value instanceof byte[]) {
            return "(binário)";
        }
        return String.valueOf(value);
    }

    /**
     * Builds a landscape A4 design with the two String parameters and one String field per column,
     * then compiles it. JRException is wrapped in JRRuntimeException so the method can serve as
     * the computeIfAbsent mapping function.
     */
    private static JasperReport compile(List<String> columns) {
        try {
            JasperDesign design = new JasperDesign();
            design.setName("CrystalStandIn");
            design.setOrientation(OrientationEnum.LANDSCAPE);
            design.setPageWidth(842);
            design.setPageHeight(595);
            design.setColumnWidth(WIDTH);
            design.setLeftMargin(20);
            design.setRightMargin(20);
            design.setTopMargin(20);
            design.setBottomMargin(20);
            // ALL_SECTIONS_NO_DETAIL prints the title band even with no records, so an empty
            // dataset still shows its name and a zero count.
            design.setWhenNoDataType(WhenNoDataTypeEnum.ALL_SECTIONS_NO_DETAIL);
            design.addParameter(parameter(PARAM_TITULO));
            design.addParameter(parameter(PARAM_DATASET));
            for (int i = 0; i < columns.size(); i++) {
                JRDesignField field = new JRDesignField();
                field.setName("c" + i);
                field.setValueClass(String.class);
                design.addField(field);
            }

            JRDesignBand title = new JRDesignBand();
            // The title band is 2 * 12 + 6 = 30 points high. The title stretches to fit its lines,
            // and the dataset caption floats below it, so a multi-line title pushes the caption
            // down instead of overlapping it.
            title.setHeight(2 * LINE + 6);
            JRDesignTextField titulo = textField("$P{" + PARAM_TITULO + "}", 0, 0, WIDTH, LINE);
            titulo.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
            titulo.setRemoveLineWhenBlank(true);
            // When the title is null, as in every print after the first, the field is not printed,
            // and removeLineWhenBlank lets the caption move up.
            titulo.setPrintWhenExpression(new JRDesignExpression("$P{" + PARAM_TITULO + "} != null"));
            titulo.setBold(true);
            title.addElement(titulo);
            JRDesignTextField dataset = textField("$P{" + PARAM_DATASET + "}", 0, LINE + 4, WIDTH, LINE);
            dataset.setBold(true);
            dataset.setFontSize(10f);
            dataset.setPositionType(PositionTypeEnum.FLOAT);
            title.addElement(dataset);
            design.setTitle(title);

            JRDesignBand detail = new JRDesignBand();
            // Table layout for 1 to 8 columns; with no columns the detail band gets no elements.
            if (columns.size() <= TABLE_MAX_COLUMNS && !columns.isEmpty()) {
                // Integer division: 3 columns give 802 / 3 = 267 points each, leaving 1 point
                // unused at the right.
                int width = WIDTH / columns.size();
                JRDesignBand header = new JRDesignBand();
                header.setHeight(LINE + 2);
                detail.setHeight(LINE);
                for (int i = 0; i < columns.size(); i++) {
                    JRDesignStaticText label = staticText(columns.get(i), i * width, 0, width, LINE);
                    label.setBold(true);
                    header.addElement(label);
                    JRDesignTextField value = textField("$F{c" + i + "}", i * width, 0, width, LINE);
                    value.setTextAdjust(TextAdjustEnum.STRETCH_HEIGHT);
                    // JRCsvMetadataExporter reads this property to use the column name as the CSV
                    // header.
                    value.getPropertiesMap().setProperty(JRCsvMetadataExporter.PROPERTY_COLUMN_NAME, columns.get(i));
                    detail.addElement(value);
                }
                design.setColumnHeader(header);
            } else if (!columns.isEmpty()) {
                // Block layout with columns two per line in halves of 401 points. Example: 11
                // columns need (11 + 1) / 2 = 6 lines, so the band is 6 * 12 + 6 = 78 points high,
                // and column 5 sits at x = 401, y = 2 * 12 = 24.
                int half = WIDTH / 2;
                int lines = (columns.size() + 1) / 2;
                detail.setHeight(lines * LINE + 6);
                for (int i = 0; i < columns.size(); i++) {
                    int x = (i % 2) * half;
                    int y = (i / 2) * LINE;
                    JRDesignStaticText label = staticText(columns.get(i) + ":", x, y, LABEL_WIDTH, LINE);
                    label.setBold(true);
                    detail.addElement(label);
                    JRDesignTextField value = textField("$F{c" + i + "}", x + LABEL_WIDTH, y, half - LABEL_WIDTH, LINE);
                    value.getPropertiesMap().setProperty(JRCsvMetadataExporter.PROPERTY_COLUMN_NAME, columns.get(i));
                    detail.addElement(value);
                }
                JRDesignLine separator = new JRDesignLine();
                separator.setX(0);
                separator.setY(lines * LINE + 2);
                separator.setWidth(WIDTH);
                separator.setHeight(0);
                detail.addElement(separator);
            }
            ((JRDesignSection) design.getDetailSection()).addBand(detail);
            return JasperCompileManager.compileReport(design);
        } catch (JRException e) {
            throw new JRRuntimeException(e);
        }
    }

    /**
     * Both parameters are declared as String, matching the values fill passes.
     */
    private static JRDesignParameter parameter(String name) {
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setName(name);
        parameter.setValueClass(String.class);
        return parameter;
    }

    /**
     * blankWhenNull makes null values, and a null title, print as empty text instead of the word
     * null.
     */
    private static JRDesignTextField textField(String expression, int x, int y, int width, int height) {
        JRDesignTextField field = new JRDesignTextField();
        field.setExpression(new JRDesignExpression(expression));
        field.setBlankWhenNull(true);
        field.setX(x);
        field.setY(y);
        field.setWidth(width);
        field.setHeight(height);
        field.setFontSize(8f);
        return field;
    }

    /**
     * Labels are fixed text set at design time, so the column names are built into each compiled
     * layout; this is why the cache is keyed by the column list.
     */
    private static JRDesignStaticText staticText(String text, int x, int y, int width, int height) {
        JRDesignStaticText label = new JRDesignStaticText();
        label.setText(text);
        label.setX(x);
        label.setY(y);
        label.setWidth(width);
        label.setHeight(height);
        label.setFontSize(8f);
        return label;
    }
}
