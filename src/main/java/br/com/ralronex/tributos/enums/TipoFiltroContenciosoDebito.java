/*
 * Plain enum with three constants, DEBITO, PARCELAMENTO and AUTO, carrying no code.
 */
package br.com.ralronex.tributos.enums;

public enum TipoFiltroContenciosoDebito {
    DEBITO,
    PARCELAMENTO,
    AUTO
}
