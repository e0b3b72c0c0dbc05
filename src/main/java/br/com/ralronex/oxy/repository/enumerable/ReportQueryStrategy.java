/*
 * Chooses between a single query for the whole report and one query per record, serialized as an
 * object whose value is the constant name.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ReportQueryStrategy implements EnumConverter<ReportQueryStrategy, String> {

    SINGLE("Consulta Unica"),
    ONE_A_ONE("Consulta por registro");

    @Getter
    private String descricao;

    @Override
    public String getValue() {
        return name();
    }

    @JsonCreator
    public static ReportQueryStrategy create(@JsonProperty("value") String value) {
        // Expects the constant name such as "ONE_A_ONE"; the description text or an unknown name
        // throws IllegalArgumentException.
        return ReportQueryStrategy.valueOf(value);
    }
}
