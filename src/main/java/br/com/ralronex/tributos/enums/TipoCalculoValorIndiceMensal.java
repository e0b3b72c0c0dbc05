/*
 * Plain enum with two constants, VALOR and PERCENTUAL, carrying no code or label.
 */
package br.com.ralronex.tributos.enums;

public enum TipoCalculoValorIndiceMensal {
    VALOR,
    PERCENTUAL;
}
