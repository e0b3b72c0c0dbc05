/*
 * Plain enum with two constants, CREDITO and DIVIDA, carrying no code or label.
 */
package br.com.ralronex.tributos.enums;

public enum TipoConsultaSaldoSimAm {

    CREDITO,
    DIVIDA;
}
