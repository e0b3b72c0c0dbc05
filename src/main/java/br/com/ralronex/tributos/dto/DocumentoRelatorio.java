/*
 * Exposes two read-only values: a type as text and a number.
 */
package br.com.ralronex.tributos.dto;

public interface DocumentoRelatorio {

    String getTipoRelatorio();

    Integer getRelatorio();

}
