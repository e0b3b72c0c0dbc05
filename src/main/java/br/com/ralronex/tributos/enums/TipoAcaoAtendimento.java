/*
 * Defines service-desk action types whose JSON form is the Portuguese description rather than the
 * constant name.
 */
package br.com.ralronex.tributos.enums;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;

@Getter
public enum TipoAcaoAtendimento {
    ABERTURA("Abertura"),

    FECHAMENTO("Fechamento"),

    GERACAO_BOLETO_ESPECIAL("Geração de boleto especial"),

    GERACAO_BOLETO("Geração de boleto"),

    GERACAO_DEBITO("Geração de débito"),

    GERACAO_REQUERIMENTO("Geração de requerimento"),

    GERACAO_PARCELAMENTO("Geração de parcelamento"),

    GERACAO_DOCUMENTO("Geração de documento"),

    GERACAO_PROJETO("Geração de projeto"),

    TROCA_CADASTRO("Troca de cadastro");

    private String descricao;

    TipoAcaoAtendimento(final String descricao) {
        this.descricao = descricao;
    }

    /**
     * Returns the same field as getDescricao, so TROCA_CADASTRO serializes as "Troca de cadastro".
     * Editing a description changes the JSON text clients receive.
     */
    @JsonValue
    public String getValue() {
        return this.descricao;
    }
}
