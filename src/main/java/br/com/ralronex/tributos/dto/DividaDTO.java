/*
 * Mutable copy of a Divida's identifying and descriptive fields, filled by of(). Lombok adds only
 * getters and setters, so equality and toString stay Object's defaults.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.TipoDivida;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class DividaDTO {

	private Long id;
	private Long entidade;
	private Long exercicio;
	private Long divida;
	private String descricao;
	private String apelido;
	private TipoDivida tipoDivida;
	private Boolean inativa;

	/**
	 * Copies each source getter into the matching setter; a null argument throws
	 * NullPointerException.
	 */
	public static DividaDTO of(Divida divida) {
		DividaDTO dividaDTO = new DividaDTO();

		dividaDTO.setId(divida.getId());
		dividaDTO.setEntidade(divida.getEntidade());
		dividaDTO.setExercicio(divida.getExercicio());
		dividaDTO.setDivida(divida.getDivida());
		dividaDTO.setDescricao(divida.getDescricao());
		dividaDTO.setApelido(divida.getApelido());
		dividaDTO.setTipoDivida(divida.getTipoDivida());
		dividaDTO.setInativa(divida.getInativa());

		return dividaDTO;
	}

}
