/*
 * Defines two file kinds, CONFIRMACAO and RETORNO, with no attached data.
 */
package br.com.ralronex.tributos.enums;

public enum TipoArquivoCra {
    CONFIRMACAO, RETORNO
}
