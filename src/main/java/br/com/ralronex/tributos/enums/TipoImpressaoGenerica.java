/*
 * Six print types, each with a display label read through the Lombok getter; there is no code and
 * no lookup by value.
 */
package br.com.ralronex.tributos.enums;

import lombok.Getter;

@Getter
public enum TipoImpressaoGenerica {

    CARNE("Carnê"),
    BOLETO("Boleto"),
    BOLETO_ITBI("Boleto de Itbi"),
    EXTRATO_DEBITOS("Extrato de Débitos"),
    DOCUMENTO("Documento"),
    SITUACAO_CADASTRAL("Situacao Cadastral");

    private String descricao;

    TipoImpressaoGenerica(String descricao) {
        this.descricao = descricao;
    }
}
