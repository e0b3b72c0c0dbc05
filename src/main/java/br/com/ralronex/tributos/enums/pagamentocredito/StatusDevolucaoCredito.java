/*
 * States of a credit refund request, each with a display label exposed through the Lombok getter.
 */
package br.com.ralronex.tributos.enums.pagamentocredito;

import lombok.Getter;

@Getter
public enum StatusDevolucaoCredito {

    AGUARDANDO("Aguardando"),
    CANCELADO("Cancelado"),
    DEVOLVIDO("Devolvido");

    private final String label;

    StatusDevolucaoCredito(String label) {
        this.label = label;
    }

}
