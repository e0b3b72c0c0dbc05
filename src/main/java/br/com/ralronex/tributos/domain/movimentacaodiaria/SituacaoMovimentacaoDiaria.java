/*
 * Lists the four situações of a movimentação diária, each with a one-letter code and a readable
 * description; the code is what JSON writes and reads, and what EnumConverter receives through
 * getValue.
 */
package br.com.ralronex.tributos.domain.movimentacaodiaria;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoMovimentacaoDiaria implements EnumConverter<SituacaoMovimentacaoDiaria, String> {

    ABERTO("A", "Aberto"),
    TRIBUTACAO("T", "Fechado na Tributação"),
    GERANDO_MOVIMENTACAO("M", "Gerando Movimentação"),
    CONTABILIDADE("C", "Fechado na Contabilidade");

    /**
     * Built once the constants exist, this map backs fromValue's lookup from code to constant.
     */
    public static final EnumValues<SituacaoMovimentacaoDiaria, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoMovimentacaoDiaria.class);

    private final String codigo;

    private final String descricao;

    SituacaoMovimentacaoDiaria(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoMovimentacaoDiaria fromValue(String codigo) {
        // Jackson calls this with the JSON code, so "T" turns into TRIBUTACAO.
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    public String getValue() {
        return this.codigo;
    }

    @JsonValue
    public String getCodigo() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }
}
