/*
 * Turns a ReportParam into one self-contained HTML page and wraps it in a Spring MVC View that
 * writes the page as the response body. render first settles the columns (the requested paths, or
 * every non-static field of the DTO class) and cuts the page content down to maxRecord. It then
 * writes the title, an optional filter line, the caption headers and one row per DTO, reading each
 * value through a BeanWrapper, plus a footer of totals when sum fields are given. Every cell
 * passes through format for pt-BR display and then through HTML escaping. The class keeps only
 * immutable constants, so calls share no state.
 */
package br.com.ralronex.reportexport.exporter;

import br.com.ralronex.core.metamodel.annotation.Caption;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.BeanWrapperImpl;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.View;
import org.springframework.web.util.HtmlUtils;

/**
 * Renders a page of DTOs as an HTML report: a title, the search filter, a table with one column per
 * requested field (headed by the field's {@link Caption}) and a totals row for the summed fields.
 */
public class BaseExport {

    /**
     * Brazilian locale uses a comma as the decimal separator and a dot for grouping, so 1234.5
     * prints as "1.234,50".
     */
    private static final Locale PT_BR = new Locale("pt", "BR");
    /**
     * Day-first patterns; DateTimeFormatter is immutable and thread-safe, so static instances are
     * shared by every call.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /**
     * The whole page is built here before the view runs, and the view ignores the model it is
     * given.
     */
    public <T> ModelAndView toHTML(ReportParam<T> param) {
        String html = render(param);
        return new ModelAndView(new HtmlView(html));
    }

    <T> String render(ReportParam<T> param) {
        List<String> columns = columns(param);
        List<String> sums = split(param.getSumFields());
        // A null page still yields a full table with headers and "Registros: 0"; the copy lets
        // subList below cut a private list rather than the page's content.
        List<T> rows = new ArrayList<>(param.getPage() == null ? List.of() : param.getPage().getContent());
        // A maxRecord of 0 or less keeps every row; with 25 rows and maxRecord 10 only the first
        // 10 are shown.
        if (param.getMaxRecord() > 0 && rows.size() > param.getMaxRecord()) {
            rows = rows.subList(0, param.getMaxRecord());
        }
        StringBuilder out = new StringBuilder();
        // A null title becomes empty so that escape is never handed null.
        String title = param.getReportTitle() == null ? "" : param.getReportTitle();
        out.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(escape(title))
            .append("</title></head><body><h1>").append(escape(title)).append("</h1>");
        // hasText skips a null, empty or blank filter.
        if (StringUtils.hasText(param.getSearchFilter())) {
            out.append("<p>Filtro: ").append(escape(param.getSearchFilter())).append("</p>");
        }
        out.append("<table border=\"1\"><thead><tr>");
        for (String column : columns) {
            out.append("<th>").append(escape(caption(param.getClazzDTO(), column))).append("</th>");
        }
        out.append("</tr></thead><tbody>");
        // Every sum field starts at zero, so one with no numeric values still totals "0,00";
        // LinkedHashMap keeps the order of sumFields.
        Map<String, BigDecimal> totals = new LinkedHashMap<>();
        sums.forEach(s -> totals.put(s, BigDecimal.ZERO));
        for (T row : rows) {
            BeanWrapperImpl wrapper = new BeanWrapperImpl(row);
            out.append("<tr>");
            for (String column : columns) {
                // A path that cannot be read yields an empty cell rather than an exception.
                Object value = wrapper.isReadableProperty(column) ? wrapper.getPropertyValue(column) : null;
                out.append("<td>").append(escape(format(value))).append("</td>");
            }
            out.append("</tr>");
            // Sum fields are read from each row even when they are not among the displayed
            // columns.
            for (String sum : sums) {
                Object value = wrapper.isReadableProperty(sum) ? wrapper.getPropertyValue(sum) : null;
                if (value instanceof Number) {
                    // Going through the number's decimal text avoids binary error, so the doubles
                    // 0.1 and 0.2 total exactly 0.3. Non-numeric and null values are skipped.
                    totals.merge(sum, new BigDecimal(value.toString()), BigDecimal::add);
                }
            }
        }
        out.append("</tbody>");
        if (!sums.isEmpty()) {
            out.append("<tfoot><tr>");
            // Writes "Total" only once, in the first column that is not summed. For columns
            // nome,valor summing valor the footer is "Total | 1.234,50". A sum field that is not a
            // column is totalled but never shown, and when every column is summed no label is
            // written.
            boolean labelled = false;
            for (String column : columns) {
                String cell = "";
                if (totals.containsKey(column)) {
                    cell = format(totals.get(column));
                } else if (!labelled) {
                    cell = "Total";
                    labelled = true;
                }
                out.append("<td>").append(escape(cell)).append("</td>");
            }
            out.append("</tr></tfoot>");
        }
        // The count is taken after the maxRecord cut, so it is the number of rows shown.
        out.append("</table><p>Registros: ").append(rows.size()).append("</p></body></html>");
        return out.toString();
    }

    /**
     * Without explicit fields, every non-static field of the DTO class and its superclasses
     * becomes a column, in reflection order. If clazzDTO is null as well, the table has no
     * columns.
     */
    private List<String> columns(ReportParam<?> param) {
        List<String> columns = split(param.getFields());
        if (columns.isEmpty() && param.getClazzDTO() != null) {
            List<String> all = new ArrayList<>();
            ReflectionUtils.doWithFields(param.getClazzDTO(), f -> all.add(f.getName()),
                f -> !Modifier.isStatic(f.getModifiers()));
            return all;
        }
        return columns;
    }

    /**
     * " nome, valor,,cliente.nome " gives [nome, valor, cliente.nome]; blank pieces are dropped.
     */
    private static List<String> split(String csv) {
        if (!StringUtils.hasText(csv)) {
            return List.of();
        }
        return Arrays.stream(csv.split(",")).map(String::trim).filter(s -> !s.isEmpty())
            .collect(Collectors.toList());
    }

    /**
     * Walks a dotted path through declared field types: "cliente.nome" finds cliente, then nome in
     * cliente's type, and uses that field's Caption. A missing part, a null class or an
     * unannotated field falls back to the path text itself.
     */
    private static String caption(Class<?> type, String path) {
        Class<?> current = type;
        Field field = null;
        for (String part : path.split("\\.")) {
            if (current == null) {
                break;
            }
            field = ReflectionUtils.findField(current, part);
            current = field == null ? null : field.getType();
        }
        Caption caption = field == null ? null : field.getAnnotation(Caption.class);
        return caption != null ? caption.value() : path;
    }

    private static String format(Object value) {
        if (value == null) {
            return "";
        }
        // Only BigDecimal, Double and Float get two fixed decimals, rounded half-even by
        // NumberFormat; Integer and Long fall through to toString, so 1500 prints as "1500"
        // without grouping.
        if (value instanceof BigDecimal || value instanceof Double || value instanceof Float) {
            NumberFormat number = NumberFormat.getNumberInstance(PT_BR);
            number.setMinimumFractionDigits(2);
            number.setMaximumFractionDigits(2);
            return number.format(value);
        }
        if (value instanceof LocalDateTime) {
            return DATE_TIME.format((TemporalAccessor) value);
        }
        if (value instanceof LocalDate) {
            return DATE.format((TemporalAccessor) value);
        }
        // Covers java.util.Date and its java.sql subclasses; the day is taken in the JVM default
        // time zone and the time is dropped.
        if (value instanceof Date) {
            return DATE.format(new java.sql.Date(((Date) value).getTime()).toLocalDate());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "Sim" : "Não";
        }
        // An enum with a getDescricao method shows that text, or an empty cell if it returns null;
        // any other enum falls through to toString.
        if (value instanceof Enum) {
            Method descricao = ReflectionUtils.findMethod(value.getClass(), "getDescricao");
            if (descricao != null) {
                Object text = ReflectionUtils.invokeMethod(descricao, value);
                return text == null ? "" : text.toString();
            }
        }
        return value.toString();
    }

    /**
     * With an explicit encoding, HtmlUtils escapes only markup characters such as <, &, and
     * quotes, and keeps accented letters as they are, which suits the UTF-8 page.
     */
    private static String escape(String text) {
        return HtmlUtils.htmlEscape(text, StandardCharsets.UTF_8.name());
    }

    /** Writes the rendered report as the response body. */
    private static final class HtmlView implements View {
        private final String html;

        private HtmlView(String html) {
            this.html = html;
        }

        @Override
        public String getContentType() {
            return "text/html;charset=UTF-8";
        }

        @Override
        public void render(Map<String, ?> model, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
            // The content length counts UTF-8 bytes, not characters: "Não" is 3 characters but 4
            // bytes.
            byte[] body = html.getBytes(StandardCharsets.UTF_8);
            response.setContentType(getContentType());
            response.setContentLength(body.length);
            response.getOutputStream().write(body);
        }
    }
}
