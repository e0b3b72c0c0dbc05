/*
 * Holds a single due-date type constant with no code or label.
 */
package br.com.ralronex.tributos.enums.integracaoboleto.sicredi;

public enum TipoVencimentoSicredi {
    DATA_ESPECIFICA;
}
