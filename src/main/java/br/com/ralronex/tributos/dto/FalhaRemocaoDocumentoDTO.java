/*
 * Immutable record of three Long identifiers plus a String reason.
 */
package br.com.ralronex.tributos.dto;

public record FalhaRemocaoDocumentoDTO(
    Long id,
    Long protesto,
    Long exercicio,
    String motivo
) {
}
