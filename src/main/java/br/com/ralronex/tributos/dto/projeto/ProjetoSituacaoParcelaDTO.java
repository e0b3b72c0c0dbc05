/*
 * Maps a SituacaoParcela to its sigla and the tipo of its TipoSituacaoParcela.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.SituacaoParcela;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class ProjetoSituacaoParcelaDTO {

	private String sigla;
	private String tipo;

	/**
	 * A SituacaoParcela whose TipoSituacaoParcela is null throws NullPointerException here.
	 */
	public static ProjetoSituacaoParcelaDTO from(SituacaoParcela situacaoParcela) {
		return ProjetoSituacaoParcelaDTO.builder()
				.sigla(situacaoParcela.getSigla())
				.tipo(situacaoParcela.getTipoSituacaoParcela().getTipo())
				.build();
	}

}
