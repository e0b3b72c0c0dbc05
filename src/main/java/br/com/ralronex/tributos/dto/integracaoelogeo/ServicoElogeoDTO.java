/*
 * Copies a Servico entity field by field into a flat integration payload, with no conversion of
 * any value.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Servico;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ServicoElogeoDTO {
	
	private Long id;
	
	private Long entidade;
	
	private Long exercicio;

	private Long servico;

	private String descricao;
	
	/**
	 * The zero default only holds for a bare new instance; from overwrites it with the entity's
	 * rate, even when that rate is null.
	 */
	private BigDecimal aliquota = BigDecimal.ZERO;
	
	public static ServicoElogeoDTO from(Servico servico) {
		ServicoElogeoDTO dto = new ServicoElogeoDTO();
		dto.setId(servico.getId());
		dto.setEntidade(servico.getEntidade());
		dto.setExercicio(servico.getExercicio());
		dto.setServico(servico.getServico());
		dto.setDescricao(servico.getDescricao());
		dto.setAliquota(servico.getAliquota());
		return dto;
	}
}
