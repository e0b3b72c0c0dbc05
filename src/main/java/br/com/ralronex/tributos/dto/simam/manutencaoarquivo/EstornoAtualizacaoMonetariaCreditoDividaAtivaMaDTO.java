/*
 * Carries one EstornoAtualizacaoMonetariaCreditoDA record between the entity and the SIM-AM
 * maintenance screen. from fills a new DTO from an entity. The screen edits it and may set
 * mensagemErro. toEstAtualizacaoMonetariaCreditoDA then builds a new entity from the edited
 * values. Every data field, both type ids included, passes through as the same Long, LocalDate,
 * BigDecimal or String, so calling from and then the to method reproduces the entity's data
 * fields.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.EstornoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Editable row of the SIM-AM file maintenance screen for EstornoAtualizacaoMonetariaCreditoDA (registro ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA).
 */
@Data
public class EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long nrEstorno;

	private Long nrAnoEstorno;

	private Long nrAtualizacao;

	private Long nrAnoAtualizacao;

	private Long cdControleLeiAto;

	private LocalDate dtEstorno;

	private BigDecimal vlEstorno;

	private String dsMotivo;

	/**
	 * Kept as a raw Long: unlike the deduction type in DeducaoCreditoDividaAtivaMaDTO, no enum
	 * lookup is applied in either direction.
	 */
	private Long idTipoAtualizacaoCredito;

	private Long idTipoCredito;

	private String mensagemErro;

	/**
	 * Set from the entity's getHasErros() in from(), independently of mensagemErro.
	 */
	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.ESTORNO_ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA;
	}

	/**
	 * Only a non-blank mensagemErro counts as an error.
	 */
	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	/**
	 * Needs a non-null entity. The error flag is copied but mensagemErro is not, so a loaded row
	 * that has import errors still reports hasError false until a message is set.
	 */
	public static EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO from(EstornoAtualizacaoMonetariaCreditoDA entity) {
		EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO dto = new EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO();

		dto.setId(entity.getId());
		dto.setNrEstorno(entity.getNrEstorno());
		dto.setNrAnoEstorno(entity.getNrAnoEstorno());
		dto.setNrAtualizacao(entity.getNrAtualizacao());
		dto.setNrAnoAtualizacao(entity.getNrAnoAtualizacao());
		dto.setCdControleLeiAto(entity.getCdControleLeiAto());
		dto.setDtEstorno(entity.getDtEstorno());
		dto.setVlEstorno(entity.getVlEstorno());
		dto.setDsMotivo(entity.getDsMotivo());
		dto.setIdTipoAtualizacaoCredito(entity.getIdTipoAtualizacaoCredito());
		dto.setIdTipoCredito(entity.getIdTipoCredito());
		dto.setErrosImportacaoSIMAM(entity.getHasErros());

		return dto;
	}

	/**
	 * Builds a new entity; errosImportacaoSIMAM and mensagemErro are not carried back.
	 */
	public EstornoAtualizacaoMonetariaCreditoDA toEstAtualizacaoMonetariaCreditoDA() {
		EstornoAtualizacaoMonetariaCreditoDA entity = new EstornoAtualizacaoMonetariaCreditoDA();

		// The id goes back unchanged, so the new entity carries the same id as the entity the DTO
		// came from.
		entity.setId(this.getId());
		entity.setNrEstorno(this.getNrEstorno());
		entity.setNrAnoEstorno(this.getNrAnoEstorno());
		entity.setNrAtualizacao(this.getNrAtualizacao());
		entity.setNrAnoAtualizacao(this.getNrAnoAtualizacao());
		entity.setCdControleLeiAto(this.getCdControleLeiAto());
		entity.setDtEstorno(this.getDtEstorno());
		entity.setVlEstorno(this.getVlEstorno());
		entity.setDsMotivo(this.getDsMotivo());
		entity.setIdTipoAtualizacaoCredito(this.getIdTipoAtualizacaoCredito());
		entity.setIdTipoCredito(this.getIdTipoCredito());

		return entity;
	}

}
