/*
 * Carries one EstornoInscricaoCreditoDividaAtiva record between the entity and the SIM-AM
 * maintenance screen. from copies the entity and its error flag into a new DTO. The screen edits
 * the fields and may set mensagemErro. toEstornoInscricaoCreditoDA copies the nine data fields
 * back into a new entity. Unlike the other reversal DTOs here, it carries no credit type id; the
 * record is tied to an inscription only through nrDivida and nrAnoDivida.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.EstornoInscricaoCreditoDividaAtiva;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Editable row of the SIM-AM file maintenance screen for EstornoInscricaoCreditoDividaAtiva (registro ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA).
 */
@Data
public class EstornoInscricaoCreditoDividaAtivaMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long nrEstorno;

	private Long nrAnoEstorno;

	private Long nrDivida;

	private Long nrAnoDivida;

	private Long cdControleLeiAto;

	private LocalDate dtEstorno;

	private BigDecimal vlEstorno;

	private String dsMotivo;

	private String mensagemErro;

	/**
	 * Set from the entity's getHasErros() in from(), independently of mensagemErro.
	 */
	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA;
	}

	/**
	 * Only a non-blank mensagemErro counts as an error.
	 */
	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	/**
	 * Needs a non-null entity, because its getters are called directly. mensagemErro starts null,
	 * so hasError stays false until validation sets it.
	 */
	public static EstornoInscricaoCreditoDividaAtivaMaDTO from(EstornoInscricaoCreditoDividaAtiva entity) {
		EstornoInscricaoCreditoDividaAtivaMaDTO dto = new EstornoInscricaoCreditoDividaAtivaMaDTO();

		dto.setId(entity.getId());
		dto.setNrEstorno(entity.getNrEstorno());
		dto.setNrAnoEstorno(entity.getNrAnoEstorno());
		dto.setNrDivida(entity.getNrDivida());
		dto.setNrAnoDivida(entity.getNrAnoDivida());
		dto.setCdControleLeiAto(entity.getCdControleLeiAto());
		dto.setDtEstorno(entity.getDtEstorno());
		dto.setVlEstorno(entity.getVlEstorno());
		dto.setDsMotivo(entity.getDsMotivo());
		dto.setErrosImportacaoSIMAM(entity.getHasErros());

		return dto;
	}

	/**
	 * Builds a new entity; errosImportacaoSIMAM and mensagemErro are not carried back.
	 */
	public EstornoInscricaoCreditoDividaAtiva toEstornoInscricaoCreditoDA() {
		EstornoInscricaoCreditoDividaAtiva entity = new EstornoInscricaoCreditoDividaAtiva();

		// The id goes back as held, so an entity rebuilt from a DTO made by from keeps its source
		// entity's id.
		entity.setId(this.getId());
		entity.setNrEstorno(this.getNrEstorno());
		entity.setNrAnoEstorno(this.getNrAnoEstorno());
		entity.setNrDivida(this.getNrDivida());
		entity.setNrAnoDivida(this.getNrAnoDivida());
		entity.setCdControleLeiAto(this.getCdControleLeiAto());
		entity.setDtEstorno(this.getDtEstorno());
		entity.setVlEstorno(this.getVlEstorno());
		entity.setDsMotivo(this.getDsMotivo());

		return entity;
	}

}
