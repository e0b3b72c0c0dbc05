/*
 * Immutable record carrying id, documento, exercicio, tipoDocumento and descricaoTipoDocumento
 * values.
 */
package br.com.ralronex.tributos.dto;

public record DocumentoAutocompleteDTO(
    Long id,
    Long documento,
    Long exercicio,
    Long tipoDocumento,
    String descricaoTipoDocumento
) { }
