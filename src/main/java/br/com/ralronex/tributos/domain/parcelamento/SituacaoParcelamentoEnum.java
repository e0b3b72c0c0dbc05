/*
 * Lists installment plan states with numeric codes, which JSON reads and writes through fromValue
 * and getValue; each label equals its constant name.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Optional;

public enum SituacaoParcelamentoEnum implements EnumConverter<SituacaoParcelamentoEnum, Long> {

    /**
     * Each code is its ordinal plus one, so QUITADO has ordinal 3 and code 4.
     */
    ABERTO(1L, "ABERTO"),
    ESTORNADO(2L, "ESTORNADO"),
    RESCINDIDO(3L, "RESCINDIDO"),
    QUITADO(4L, "QUITADO");

    public static final EnumValues<SituacaoParcelamentoEnum, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoParcelamentoEnum.class);

    private final Long codigo;
    private final String descricao;

    SituacaoParcelamentoEnum(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Codes 1 to 4 map to the constants. If ENUM_VALUES.getEnum returns null for the given code,
     * an EloValidationException is thrown instead of passing null on.
     */
    @JsonCreator
    public static SituacaoParcelamentoEnum fromValue(Long value) {
        return Optional.ofNullable(ENUM_VALUES.getEnum(value))
                .orElseThrow(() -> new EloValidationException("Situação Parcelamento Inválida."));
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
