/*
 * Names the event that gave rise to a taxpayer credit, such as overpayment, duplicate payment or
 * reversal.
 */
package br.com.ralronex.tributos.enums.pagamentocredito;

public enum OrigemCredito {
    ESTORNO_PAGAMENTO,
    PAGAMENTO_DUPLICADO,
    PAGO_MAIOR,
    PAGO_MENOR,
    DIVIDA_INEXISTENTE,
    REMANESCENTE,
    CONVERSAO,
    BOLETO_COM_PARCELA_JA_BAIXADA,
    PAGAMENTO
}
