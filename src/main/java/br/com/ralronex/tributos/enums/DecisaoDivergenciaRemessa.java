/*
 * Holds the two outcomes for a divergent remittance: confirmed or cancelled.
 */
package br.com.ralronex.tributos.enums;

public enum DecisaoDivergenciaRemessa {
    CONFIRMADO,
    CANCELADO;
}
