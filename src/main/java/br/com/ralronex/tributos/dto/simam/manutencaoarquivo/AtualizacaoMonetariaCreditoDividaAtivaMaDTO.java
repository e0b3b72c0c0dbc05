/*
 * Represents one AtualizacaoMonetariaCreditoDA record on the SIM-AM file maintenance screen and
 * converts it both ways. from copies all ten data fields plus the entity's error flag, and
 * toAtualizacaoMonetariaCreditoDA copies the same ten fields onto a new entity. Unlike
 * ArrecadacaoTipoCreditoMaDTO, no field here is an enum, so type codes such as
 * idTipoAtualizacaoCredito and idTipoCredito pass through as plain numbers.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Editable row of the SIM-AM file maintenance screen for AtualizacaoMonetariaCreditoDA (registro ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA).
 */
@Data
public class AtualizacaoMonetariaCreditoDividaAtivaMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long nrAtualizacao;

	private Long nrAnoAtualizacao;

	private Long idTipoAtualizacaoCredito;

	private LocalDate dtAtualizacao;

	private BigDecimal vlAtualizacao;

	private Long nrDivida;

	private Long nrAnoDivida;

	private Long cdControleLeiAto;

	private Long idTipoCredito;

	/**
	 * Set outside the conversions; it decides hasError and never reaches the entity.
	 */
	private String mensagemErro;

	/**
	 * Set from the entity's getHasErros() in from(), independently of mensagemErro.
	 */
	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		// Fixed for this class, telling the maintenance code which SIM-AM record kind the row is.
		return TipoRegistroSimAm.ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;
	}

	/**
	 * Only a non-blank mensagemErro counts as an error.
	 */
	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	public static AtualizacaoMonetariaCreditoDividaAtivaMaDTO from(AtualizacaoMonetariaCreditoDA entity) {
		AtualizacaoMonetariaCreditoDividaAtivaMaDTO dto = new AtualizacaoMonetariaCreditoDividaAtivaMaDTO();

		dto.setId(entity.getId());
		dto.setNrAtualizacao(entity.getNrAtualizacao());
		dto.setNrAnoAtualizacao(entity.getNrAnoAtualizacao());
		// Copied without any lookup, so a type code is kept as it is rather than checked here.
		dto.setIdTipoAtualizacaoCredito(entity.getIdTipoAtualizacaoCredito());
		dto.setDtAtualizacao(entity.getDtAtualizacao());
		dto.setVlAtualizacao(entity.getVlAtualizacao());
		dto.setNrDivida(entity.getNrDivida());
		dto.setNrAnoDivida(entity.getNrAnoDivida());
		dto.setCdControleLeiAto(entity.getCdControleLeiAto());
		dto.setIdTipoCredito(entity.getIdTipoCredito());
		dto.setErrosImportacaoSIMAM(entity.getHasErros());

		return dto;
	}

	/**
	 * Builds a new entity; errosImportacaoSIMAM and mensagemErro are not carried back.
	 */
	public AtualizacaoMonetariaCreditoDA toAtualizacaoMonetariaCreditoDA() {
		AtualizacaoMonetariaCreditoDA entity = new AtualizacaoMonetariaCreditoDA();

		// The id is copied onto the new instance, so the rebuilt entity keeps the row's
		// identifier.
		entity.setId(this.getId());
		entity.setNrAtualizacao(this.getNrAtualizacao());
		entity.setNrAnoAtualizacao(this.getNrAnoAtualizacao());
		entity.setIdTipoAtualizacaoCredito(this.getIdTipoAtualizacaoCredito());
		// The date and the amount are copied as they are; no rounding or scale is applied to
		// vlAtualizacao.
		entity.setDtAtualizacao(this.getDtAtualizacao());
		entity.setVlAtualizacao(this.getVlAtualizacao());
		entity.setNrDivida(this.getNrDivida());
		entity.setNrAnoDivida(this.getNrAnoDivida());
		entity.setCdControleLeiAto(this.getCdControleLeiAto());
		entity.setIdTipoCredito(this.getIdTipoCredito());

		return entity;
	}

}
