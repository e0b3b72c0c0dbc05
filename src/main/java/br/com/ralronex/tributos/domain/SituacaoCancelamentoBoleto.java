/*
 * Names three states of a boleto cancellation: in progress, cancelled and error.
 */
package br.com.ralronex.tributos.domain;

public enum SituacaoCancelamentoBoleto {

    EM_ANDAMENTO,
    CANCELADO,
    ERRO;

}
