/*
 * A choice between keeping or cancelling a debt, with no data or behavior.
 */
package br.com.ralronex.tributos.enums;

public enum OpcoesExararDebito {
    MANTER_DEBITO, CANCELAR_DEBITO
}
