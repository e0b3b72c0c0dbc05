/*
 * A two-value outcome, SUCESSO or ERRO, with no further data attached.
 */
package br.com.ralronex.tributos.enums;

public enum StatusAtualizacaoAlvaraVencidoMobiliario {
    SUCESSO, ERRO
}
