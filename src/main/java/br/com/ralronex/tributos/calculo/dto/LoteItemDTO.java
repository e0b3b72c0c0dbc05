/*
 * Equality and hashing use only idCalculoCadastro, so same-id items with different agrupamento
 * collide.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = "idCalculoCadastro")
public class LoteItemDTO {
	private Long idCalculoCadastro;
	private String agrupamento;
}
