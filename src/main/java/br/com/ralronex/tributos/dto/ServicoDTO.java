/*
 * Flattens a Servico entity into a DTO by copying its five fields through the static from method.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Servico;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class ServicoDTO {
	
	private Long id;
	private Long entidade;
	private Long exercicio;
	private Long servico;
	private String descricao;
	
	/**
	 * Copies getter by getter, so a null servico throws a NullPointerException on the first call.
	 */
	public static ServicoDTO from(Servico servico) {
		ServicoDTO dto = new ServicoDTO();
		dto.setId(servico.getId());
		dto.setEntidade(servico.getEntidade());
		dto.setExercicio(servico.getExercicio());
		dto.setServico(servico.getServico());
		dto.setDescricao(servico.getDescricao());
		return dto;
	}
}
