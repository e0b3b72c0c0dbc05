/*
 * Lifecycle of a credit: available for use, settled, or cancelled.
 */
package br.com.ralronex.tributos.enums.pagamentocredito;

public enum StatusCredito {
    DISPONIVEL,
    LIQUIDADO,
    CANCELADO
}
