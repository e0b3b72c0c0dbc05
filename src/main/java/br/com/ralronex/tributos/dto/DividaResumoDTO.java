/*
 * Immutable record whose from() copies a Divida's id, number and descricao, throwing
 * NullPointerException on null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Divida;

// DTO resumido de Divida
public record DividaResumoDTO(
	Long id,
	Long divida,
	String descricao
) {
	public static DividaResumoDTO from(Divida d) {
		return new DividaResumoDTO(
			d.getId(), d.getDivida(), d.getDescricao()
		);
	}
}
