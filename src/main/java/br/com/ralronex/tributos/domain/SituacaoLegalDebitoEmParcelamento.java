/*
 * Gives the legal states of a debt in installments the integer codes 4, 5 and 6, which are their
 * JSON form, plus a description and a sigla exposed through Lombok getters.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

public enum SituacaoLegalDebitoEmParcelamento implements EnumConverter<SituacaoLegalDebitoEmParcelamento, Integer> {

    SUSPENSO(4, "Suspenso", "S"),
    QUITADO(5, "Quitado", "Q"),
    ATRASADO(6, "Atrasado", "AT");

    private final Integer codigo;
    @Getter
    private final String descricao;
    @Getter
    private final String sigla;

    SituacaoLegalDebitoEmParcelamento(Integer codigo, String descricao, String sigla) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.sigla = sigla;
    }

    @JsonCreator
    public static SituacaoLegalDebitoEmParcelamento fromValue(Integer value) {
        return VALUES.getEnum(value);
    }

    @Override
    @JsonValue
    public Integer getValue() {
        return this.codigo;
    }

    /**
     * Built once from the enum's values after all constants exist; fromValue depends on it.
     */
    public static final EnumValues<SituacaoLegalDebitoEmParcelamento, Integer> VALUES = EnumUtils.getEnumValuesMap(SituacaoLegalDebitoEmParcelamento.class);

}
