/*
 * Plain enum with three constants, PAGAMENTO, CREDITO and PARCELAMENTO, carrying no code.
 */
package br.com.ralronex.tributos.enums;

public enum TipoDescontoConcedidoEnum {

    PAGAMENTO,
    CREDITO,
    PARCELAMENTO
}
