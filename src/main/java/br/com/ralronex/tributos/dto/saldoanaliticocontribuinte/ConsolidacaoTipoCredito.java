/*
 * Lists the credit types a saldo analítico row can be consolidated under, each pairing a numeric
 * code with a description. Jackson writes a constant as its code through getValue and reads a code
 * back through fromValue, which looks it up in ENUM_VALUES.
 */
package br.com.ralronex.tributos.dto.saldoanaliticocontribuinte;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Credit type a saldo analítico row is consolidated under (idTipoCredito); the codes are those of ClassificacaoTipoTributo (CLASSIFICACAORECEITATIPO).
 */
public enum ConsolidacaoTipoCredito implements EnumConverter<ConsolidacaoTipoCredito, Long> {

    /**
     * Codes run from 1 to 10, one per constant, and the code is what JSON carries instead of the
     * constant name.
     */
    IPTU(1L, "Imposto - I.P.T.U."),
    ITBI(2L, "Imposto I.T.B.I"),
    ISS(3L, "Imposto - I.S.S."),
    CONTRIBUICAO(4L, "Contribuição"),
    TAXAS(5L, "Taxas - Prestação de Serviços"),
    OUTRAS_RECEITAS_TRIBUTAVEIS(6L, "Outras Receitas Tributáveis"),
    COSIP(7L, "COSIP"),
    IMPUGNACOES_IMPOSICOES(8L, "Impugnações/Imposições"),
    OUTRAS_RECEITAS_NAO_TRIBUTAVEIS(9L, "Outras Receitas Não Tributáveis"),
    TAXA_PODER_POLICIA(10L, "Taxas - Poder de Polícia");

    private final Long codigo;
    private final String descricao;

    /**
     * Built from the enum class during class initialization, after every constant exists, so
     * lookups by code cover all ten.
     */
    public static final EnumValues<ConsolidacaoTipoCredito, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(ConsolidacaoTipoCredito.class);

    ConsolidacaoTipoCredito(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static ConsolidacaoTipoCredito fromValue(Long codigo) {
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
