/*
 * Converts between penalty entities and a flat form holding the penalty id, description and value.
 * One constructor reads a bare Penalidade and another reads an AutoInfracaoPenalidade; toEntity
 * builds a new AutoInfracaoPenalidade back.
 */
package br.com.ralronex.tributos.dto.autoinfracao;

import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracaoPenalidade;
import br.com.ralronex.tributos.domain.autoinfracao.Penalidade;
import br.com.ralronex.tributos.domain.autoinfracao.PenalidadeId;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class AutoInfracaoPenalidadeDTO {

	private PenalidadeId idPenalidade;

	private String descricao;

	/**
	 * Starts at zero, so a DTO built from a bare Penalidade, which sets no value, carries zero
	 * rather than null.
	 */
	private BigDecimal valor = BigDecimal.ZERO;

	public AutoInfracaoPenalidadeDTO(Penalidade penalidade) {
		setIdPenalidade(penalidade.getId());
		setDescricao(penalidade.getDescricao());
	}

	public AutoInfracaoPenalidadeDTO(AutoInfracaoPenalidade autoInfracaoPenalidade) {
		setIdPenalidade(autoInfracaoPenalidade.getPenalidade().getId());
		setDescricao(autoInfracaoPenalidade.getPenalidade().getDescricao());
		setValor(autoInfracaoPenalidade.getValor());
	}

	/**
	 * Only the id is set on the new Penalidade, so the description is not carried back into the
	 * entity.
	 */
	public AutoInfracaoPenalidade toEntity() {
		Penalidade penalidade = new Penalidade();
		penalidade.setId(getIdPenalidade());

		AutoInfracaoPenalidade autoInfracaoPenalidade = new AutoInfracaoPenalidade();
		autoInfracaoPenalidade.setPenalidade(penalidade);
		autoInfracaoPenalidade.setValor(getValor());

		return autoInfracaoPenalidade;
	}
}
