/*
 * Immutable pair of two Long identifiers, compared and hashed by value.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

public record CreditoDevolucaoVinculoDTO(Long pagamentoCreditoId, Long devolucaoCredito) {}
