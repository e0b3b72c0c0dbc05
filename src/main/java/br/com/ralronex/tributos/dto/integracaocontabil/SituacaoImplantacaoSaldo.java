package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Situation of a saldo implantation control (TCECONTROLEIMPLANTACAO.SITUACAO) towards the contabilidade.
 * Stored by constant name, and each value repeats its constant's name, so the value passed to the SQL filters
 * matches the stored text.
 */
public enum SituacaoImplantacaoSaldo implements EnumConverter<SituacaoImplantacaoSaldo, String> {

    AGUARDANDO_CONTABILIZACAO("AGUARDANDO_CONTABILIZACAO", "Aguardando Contabilização"),
    CONTABILIZADO("CONTABILIZADO", "Contabilizado"),
    ESTORNADO_CONTABILIDADE("ESTORNADO_CONTABILIDADE", "Estornado na Contabilidade");

    private final String valor;
    private final String descricao;

    public static final EnumValues<SituacaoImplantacaoSaldo, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoImplantacaoSaldo.class);

    SituacaoImplantacaoSaldo(String valor, String descricao) {
        this.valor = valor;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoImplantacaoSaldo fromValue(String valor) {
        return ENUM_VALUES.getEnum(valor);
    }

    @Override
    @JsonValue
    public String getValue() {
        return valor;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
