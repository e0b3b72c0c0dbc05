/*
 * Lists the report engines, the file extensions each accepts and whether a report may use several
 * files. Jackson writes each constant as an object and reads it back by constant name from the
 * "value" field.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ReportEngineType implements EnumConverter<ReportEngineType, String> {

    /**
     * Jasper accepts only jrxml files and allows several; Crystal accepts only rpt and has the
     * multiple-files flag off.
     */
    JASPER("Jasper", ImmutableList.of("jrxml"), true),
    CRYSTAL("Crystal", ImmutableList.of("rpt"), false);

    private final String descricao;

    @Getter
    private final List<String> tiposPermitidos;

    @Getter
    private final boolean multiplosArquivosPermitidos;

    @Override
    public String getValue() {
        return name();
    }

    public String getDescricao() {
        return this.descricao;
    }

    @JsonCreator
    public static ReportEngineType create(@JsonProperty("value") String value) {
        // Uses the constant name, so "JASPER" resolves but the description "Jasper" throws
        // IllegalArgumentException.
        return ReportEngineType.valueOf(value);
    }

}
