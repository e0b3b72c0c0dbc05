/*
 * Enum of four output formats, each with a display description and a file extension. Because of
 * Shape.OBJECT, Jackson writes each constant as an object of its getters (descricao, extensao,
 * value) rather than as a bare name.
 */
package br.com.ralronex.oxy.reportexecutor.dto;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Output format the report executor renders a report to.
 */
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Getter
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ReportFormatType implements EnumConverter<ReportFormatType, String> {
    PDF("PDF", "pdf"),
    XLSX("Excel", "xlsx"),
    CSV("CSV", "csv"),
    DOCX("Word", "docx");

    private final String descricao;
    private final String extensao;

    /**
     * value is the constant name, and it is the property create reads back, so writing and then
     * reading a format round-trips.
     */
    @Override
    public String getValue() {
        return name();
    }

    /**
     * valueOf takes only the exact constant name, such as "PDF".
     */
    @JsonCreator
    public static ReportFormatType create(@JsonProperty("value") String value) {
        return ReportFormatType.valueOf(value);
    }
}
