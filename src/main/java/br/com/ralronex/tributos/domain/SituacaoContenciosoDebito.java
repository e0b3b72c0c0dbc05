package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoContenciosoDebito implements EnumConverter<SituacaoContenciosoDebito, String> {

    DEFERIDO("D", "Deferido"),
    INDEFERIDO("I", "Indeferido"),
    DEFPARCIAL("P", "Def. Parcial"),
    DEFAGUARDANDO("d", "Def. Aguardando"),
    INDEFAGUARDANDO("i", "Indef. Aguardando"),
    DEFCONTENCIOSOPARCIAL("C", "Def. Contencioso Parcial"),
    DESISTENCIA("1", "Desistência"),
    ESTORNADO("2", "Estornado"),
    AGUARDANDOPARECER("A", "Aguardando Parecer");

    private final String codigo;
    private final String descricao;

    SituacaoContenciosoDebito(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static SituacaoContenciosoDebito fromValue(String value) {
        return VALUES.getEnum(value);
    }

    @Override
    @JsonValue
    public String getValue() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Built once from the enum's values after all constants exist; fromValue depends on it.
     */
    public static final EnumValues<SituacaoContenciosoDebito, String> VALUES = EnumUtils.getEnumValuesMap(SituacaoContenciosoDebito.class);
}
