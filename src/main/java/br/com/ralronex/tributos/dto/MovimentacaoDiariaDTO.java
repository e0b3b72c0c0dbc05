/*
 * Flattens a daily movement record into a flat data object, with Lombok generating accessors,
 * equality and toString. The record's composite key becomes entidade and data, its situation
 * becomes a code and description pair, and its opening and closing dates and users are copied as
 * they are.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.movimentacaodiaria.MovimentacaoDiaria;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public class MovimentacaoDiariaDTO {
	private Long entidade;
	private LocalDate data;
	private String codigoSituacao;
	private String descricaoSituacao;
	private LocalDate dataAbertura;
	private LocalDate dataFechamento;
	private String usuarioAbertura;
	private String usuarioFechamento;
	
	public static MovimentacaoDiariaDTO from(MovimentacaoDiaria movimentacaoDiaria) {
		var dto = new MovimentacaoDiariaDTO();
		
		// A null record gives an empty DTO with every field null rather than an exception.
		if (Objects.isNull(movimentacaoDiaria))
			return dto;
		
		// The key and the situation are guarded separately, so a record missing either still has
		// its dates and users copied.
		if (Objects.nonNull(movimentacaoDiaria.getId())) {
			dto.setEntidade(movimentacaoDiaria.getId().getEntidade());
			dto.setData(movimentacaoDiaria.getId().getData());
		}
		
		if (Objects.nonNull(movimentacaoDiaria.getSituacao())) {
			dto.setCodigoSituacao(movimentacaoDiaria.getSituacao().getCodigo());
			dto.setDescricaoSituacao(movimentacaoDiaria.getSituacao().getDescricao());
		}
		
		dto.setDataAbertura(movimentacaoDiaria.getDataAbertura());
		dto.setDataFechamento(movimentacaoDiaria.getDataFechamento());
		dto.setUsuarioAbertura(movimentacaoDiaria.getUsuarioAbertura());
		dto.setUsuarioFechamento(movimentacaoDiaria.getUsuarioFechamento());
				
		return dto;
	}
	
	/**
	 * Builds a DTO from the key alone, with the ABERTO situation code; unlike from, it leaves
	 * descricaoSituacao, the dates and the users null.
	 */
	public static MovimentacaoDiariaDTO fromNull(Long entidade, LocalDate data) {
		var dto = new MovimentacaoDiariaDTO();
		dto.setEntidade(entidade);
		dto.setData(data);
		dto.setCodigoSituacao(SituacaoMovimentacaoDiaria.ABERTO.getCodigo());
		return dto;
	}
}
