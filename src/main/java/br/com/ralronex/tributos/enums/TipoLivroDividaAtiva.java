/*
 * Plain enum with two constants, EFETIVO and SIMULACAO, carrying no code.
 */
package br.com.ralronex.tributos.enums;

public enum TipoLivroDividaAtiva {
    EFETIVO,
    SIMULACAO
}
