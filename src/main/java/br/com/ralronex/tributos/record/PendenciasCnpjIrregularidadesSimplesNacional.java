/*
 * Immutable value: ocorrencia text plus pendenciaCadastral and pendenciaFiscal flags.
 */
package br.com.ralronex.tributos.record;

public record PendenciasCnpjIrregularidadesSimplesNacional(
        String ocorrencia,
        boolean pendenciaCadastral,
        boolean pendenciaFiscal
){
}
