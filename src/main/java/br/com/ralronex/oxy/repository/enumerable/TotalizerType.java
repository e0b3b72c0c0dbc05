/*
 * Defines the aggregations a report column can be totalled with, each holding a label, an SQL
 * template and the data types it applies to. Callers format the template with a column name; the
 * SQL and type list are hidden from the JSON object.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum TotalizerType implements EnumConverter<TotalizerType, String> {

    /**
     * Each template repeats argument 1 so the result keeps the column name as alias: formatting
     * SOMA with valor gives sum("valor") as "valor".
     */
    SOMA("Soma", "sum(\"%1$s\") as \"%1$s\"", Arrays.asList(DataType.DECIMAL, DataType.INTEGER)),
    MEDIA("Média", "avg(\"%1$s\") as \"%1$s\"", Arrays.asList(DataType.DECIMAL, DataType.INTEGER)),
    /**
     * Maximum, minimum and both counts accept every DataType, while sum and average accept only
     * DECIMAL and INTEGER.
     */
    MAXIMO("Máximo", "max(\"%1$s\") as \"%1$s\"", Arrays.asList(DataType.values())),
    MINIMO("Mínimo", "min(\"%1$s\") as \"%1$s\"", Arrays.asList(DataType.values())),
    CONTAGEM("Contagem", "count(\"%1$s\") as \"%1$s\"", Arrays.asList(DataType.values())),
    CONTAGEM_DISTINTA("Contagem Distinta", "count(distinct \"%1$s\") as \"%1$s\"", Arrays.asList(DataType.values()));

    @Getter
    private final String descricao;
    @Getter
    @JsonIgnore
    private final String sqlSyntaxFormat;
    @Getter
    @JsonIgnore
    private final List<DataType> typesAllowed;

    @Override
    public String getValue() {
        return name();
    }

    @JsonCreator
    public static TotalizerType create(@JsonProperty("value") String value) {
        // Expects the constant name such as "SOMA"; the label "Soma" throws
        // IllegalArgumentException.
        return TotalizerType.valueOf(value);
    }

}
