/*
 * Projection grouping entidade, exercicioLote, lote and sequenciaArquivo with a pagamentos string.
 */
package br.com.ralronex.tributos.projection;

public interface PagamentoLoteMesmaSequenciaProjection {
    Long getEntidade();

    Long getExercicioLote();

    Long getLote();

    Long getSequenciaArquivo();

    String getPagamentos();

}
