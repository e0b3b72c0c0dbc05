/*
 * Fixed set of approval states for an item in a cancellation process, each pairing a short code
 * with a display label. Jackson writes a constant as its code through getValue, and the
 * EnumConverter methods expose the same code and label to shared conversion code.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonValue;

public enum SituacaoProcessoCancelamentoItem implements EnumConverter<SituacaoProcessoCancelamentoItem, String> {

    APROVADO("AP", "Aprovado"),
    AGUARDANDO_APROVACAO("AA", "Aguardando Aprovação"),
    NEGADO("NE", "Negado");

    private final String codigo;
    private final String descricao;

    SituacaoProcessoCancelamentoItem(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }


    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
