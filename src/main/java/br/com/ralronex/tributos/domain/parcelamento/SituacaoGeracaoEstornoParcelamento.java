/*
 * Three run states, in progress, error or finished, kept by constant name.
 */
package br.com.ralronex.tributos.domain.parcelamento;

public enum SituacaoGeracaoEstornoParcelamento {
    EM_ANDAMENTO, ERRO, CONCLUIDO
}
