/*
 * Carries the request fields for a direct update and turns them into an AtualizacaoDireta entity
 * through the static of method. That method copies the fields one by one and attaches the
 * Parcelamento the caller passes in.
 */
package br.com.ralronex.tributos.dto.acrescimo;

import br.com.ralronex.tributos.domain.acrescimo.AtualizacaoDireta;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import lombok.Data;

@Data
public class AtualizacaoDiretaRequestDTO {
	private Long id;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long numeroContrato;
	private Long anoContrato;
	private Long idParcelamento;
	private Long parcelaInicial;
	private Long parcelaFinal;
	private Boolean atualizado;
	private String receita;
	private Double percentual;
	private SituacaoLegal situacaoLegal;

	public static AtualizacaoDireta of(AtualizacaoDiretaRequestDTO dto, Parcelamento parcelamento) {
		AtualizacaoDireta atualizacaoDireta = new AtualizacaoDireta();
		atualizacaoDireta.setId(dto.getId());
		// String.valueOf on a null Long yields the text "null", not a null reference, so a missing
		// tipoCadastro or cadastroGeral is stored as that string.
		atualizacaoDireta.setFiltroCampoTipoCadastro(String.valueOf(dto.getTipoCadastro()));
		atualizacaoDireta.setFiltroCampoCadastro(String.valueOf(dto.getCadastroGeral()));
		atualizacaoDireta.setNumeroContrato(dto.getNumeroContrato());
		atualizacaoDireta.setAnoContrato(dto.getAnoContrato());
		atualizacaoDireta.setParcelaInicial(dto.getParcelaInicial());
		atualizacaoDireta.setParcelaFinal(dto.getParcelaFinal());
		atualizacaoDireta.setAtualizado(dto.getAtualizado());
		atualizacaoDireta.setTributo(dto.getReceita());
		atualizacaoDireta.setPercentual(dto.getPercentual());
		atualizacaoDireta.setParcelamento(parcelamento);
		// All three flags come from one situacaoLegal value, so at most one is true. A null
		// situacaoLegal leaves all three false, since equals is called on the constant.
		atualizacaoDireta.setNormal(SituacaoLegal.NO_EXERCICIO.equals(dto.getSituacaoLegal()));
		atualizacaoDireta.setDividaAtiva(SituacaoLegal.DIVIDA_ATIVA.equals(dto.getSituacaoLegal()));
		atualizacaoDireta.setJuizo(SituacaoLegal.JUIZO.equals(dto.getSituacaoLegal()));
		return atualizacaoDireta; 
	}
	
}
