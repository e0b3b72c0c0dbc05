/*
 * Projection returning a debt description and its total installment count.
 */
package br.com.ralronex.tributos.projection;

public interface InformacaoBoletoProjection {
    String getDescricaoDivida();

    Long getTotalParcelas();
}
