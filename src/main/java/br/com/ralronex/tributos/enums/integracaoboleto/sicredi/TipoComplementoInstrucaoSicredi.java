/*
 * Lists the kinds of instruction complement as bare constants with no codes.
 */
package br.com.ralronex.tributos.enums.integracaoboleto.sicredi;

public enum TipoComplementoInstrucaoSicredi {
    DESCONTO,
    JUROS_DIA,
    DESCONTO_DIA_ANTECIPACAO,
    CANCELAMENTO_PROTESTO_AUTOMATICO;
}
