/*
 * Boleto generation states: none, generating, generated, partially generated, and error.
 */
package br.com.ralronex.tributos.enums;

public enum SituacaoGeracaoBoleto {
    SEM_GERACAO,
    GERANDO_BOLETO,
    BOLETO_GERADO,
    BOLETO_PARCIALMENTE_GERADO,
    ERRO_GERACAO_BOLETO,
}
