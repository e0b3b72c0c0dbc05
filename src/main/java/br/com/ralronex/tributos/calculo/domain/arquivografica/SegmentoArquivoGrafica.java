/*
 * Lets any segment enum constant report its fixed field width uniformly.
 */
package br.com.ralronex.tributos.calculo.domain.arquivografica;

public interface SegmentoArquivoGrafica {

    Long getTamanho();
}
