/*
 * Copies a TipoRepresentante into a Lombok data object, field by field, through from.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.TipoRepresentante;

import lombok.Data;

@Data
public class TipoRepresentanteDTO {

	private Long id;

	private String descricao;

	private String observacao;

	private Boolean administrador;
	
	public static TipoRepresentanteDTO from(TipoRepresentante tr) {
		TipoRepresentanteDTO dto = new TipoRepresentanteDTO();
		// There is no null check, so a null tr throws NullPointerException on this first getter.
		dto.setId(tr.getId());
		dto.setDescricao(tr.getDescricao());
		dto.setObservacao(tr.getObservacao());
		dto.setAdministrador(tr.getAdministrador());
		return dto;
	}

}
