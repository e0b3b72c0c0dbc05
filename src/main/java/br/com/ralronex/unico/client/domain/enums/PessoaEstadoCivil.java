/*
 * Jackson writes each constant as its numeric code through getValue and reads a code back through
 * fromValue. The lookup goes through ENUM_VALUES, a map that EnumUtils builds from this enum.
 */
package br.com.ralronex.unico.client.domain.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;

/**
 * Marital status of a person as the Único registry records it (numeric code).
 */
@AllArgsConstructor
public enum PessoaEstadoCivil implements EnumConverter<PessoaEstadoCivil, Long> {

    SOLTEIRO(1L, "Solteiro(a)"),
    /**
     * For example, CASADO is written as 2, and 2 read back through fromValue gives CASADO.
     */
    CASADO(2L, "Casado(a)"),
    VIUVO(3L, "Viúvo(a)"),
    DIVORCIADO(4L, "Divorciado(a)"),
    SEPARACAO_JUDICIAL(5L, "Separado(a) judicialmente"),
    SEPARACAO_CONSENSUAL(6L, "Separado(a) consensualmente"),
    UNIAOESTAVEL(7L, "União estável"),
    CONCUBINATO(8L, "Concubinato"),
    OUTROS(9L, "Outros");

    private final Long codigo;
    private final String descricao;

    /**
     * Declared after the constants, so the map is built once they all exist; every lookup shares
     * it.
     */
    public static final EnumValues<PessoaEstadoCivil, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(PessoaEstadoCivil.class);

    @JsonCreator
    public static PessoaEstadoCivil fromValue(final Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
