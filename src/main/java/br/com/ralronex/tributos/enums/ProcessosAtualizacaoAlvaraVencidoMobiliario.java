/*
 * Two process stages, ATUALIZACAO_CADASTRO and INDEXACAO, as plain constants with no data.
 */
package br.com.ralronex.tributos.enums;

public enum ProcessosAtualizacaoAlvaraVencidoMobiliario {
    ATUALIZACAO_CADASTRO,
    INDEXACAO
}
