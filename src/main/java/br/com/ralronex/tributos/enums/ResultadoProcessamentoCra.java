/*
 * Outcome of processing a CRA file: processed, error, or file missing.
 */
package br.com.ralronex.tributos.enums;

public enum ResultadoProcessamentoCra {
    PROCESSADO,
    ERRO,
    ARQUIVO_NAO_EXISTE
}
