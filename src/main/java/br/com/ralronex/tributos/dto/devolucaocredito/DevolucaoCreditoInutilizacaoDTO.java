/*
 * Immutable record holding a single motivoInutilizacao text value.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

public record DevolucaoCreditoInutilizacaoDTO(String motivoInutilizacao) {}
