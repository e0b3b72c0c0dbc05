/*
 * Batch states covering batch creation, boleto generation and carnê generation.
 */
package br.com.ralronex.tributos.enums;

public enum SituacaoLoteBoleto {
    LOTE_GERADO,
    GERANDO_BOLETO,
    BOLETO_GERADO,
    GERANDO_CARNE,
    CARNE_GERADO;
}
