/*
 * Lists the operation kinds tied to integration tokens, from PIX and the boleto variants to
 * webhook, CIB and credit card.
 */
package br.com.ralronex.tributos.enums;

public enum IntegracaoTokenOperation {

    PIX,
    BOLETO,
    BOLETO_CANCELAMENTO,
    BOLETO_HIBRIDO,
    WEBHOOK,
    CONSULTA_PIX,
    CIB,
    CARTAO_CREDITO;

}
