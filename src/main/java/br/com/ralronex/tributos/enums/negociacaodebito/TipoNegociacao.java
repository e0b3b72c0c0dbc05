/*
 * Separates debt negotiations made in court from those settled by payment.
 */
package br.com.ralronex.tributos.enums.negociacaodebito;

public enum TipoNegociacao {
    JUDICIAL,
    PAGAMENTO
}
