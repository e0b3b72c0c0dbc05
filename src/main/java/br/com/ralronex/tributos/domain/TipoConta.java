/*
 * Bank account and transfer types with string codes "1" to "7". They are serialized as that string
 * and resolved back through an EnumValues table built once from the enum.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoConta implements EnumConverter<TipoConta, String> {
    CONTA_CORRENTE("1", "Conta Corrente"),
    CONTA_POUPANCA("2", "Conta Poupança"),
    CONTA_SIMPLIFICADA("3", "Conta Simplificada / Cartão Pagamento"),
    DOC_CONTA_CORRENTE("4", "DOC - Conta Corrente"),
    DOC_CONTA_POUPANCA("5", "DOC - Poupança"),
    CONTA_SALARIO("6", "Conta Salário"),
    ORDEM_PAGAMENTO("7", "Ordem de Pagamento"),
    ;

    private final String codigo;
    private final String descricao;
    /**
     * Built after all seven constants exist, because enum statics are initialized after the
     * constants.
     */
    public static final EnumValues<TipoConta, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoConta.class);

    TipoConta(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * The JSON value is a string, so CONTA_SALARIO is written as "6" and not as the number 6.
     */
    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    /**
     * Resolves by the string code. A numeric JSON value is therefore not the same input as its
     * string form here.
     */
    @JsonCreator
    public static TipoConta fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }

}
