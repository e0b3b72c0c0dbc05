/*
 * Carries one EstornoDeducaoCredito record between the entity and the SIM-AM maintenance screen.
 * from copies the entity and its error flag into a new DTO. The screen edits the fields and may
 * set mensagemErro. toDeducaoCredito copies the ten data fields, id included, back into a new
 * entity. Every value passes through as the same type, with no lookup or conversion.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.EstornoDeducaoCredito;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Editable row of the SIM-AM file maintenance screen for EstornoDeducaoCredito (registro ESTORNO_DEDUCAO_CREDITO).
 */
@Data
public class EstornoDeducaoCreditoMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long nrEstorno;

	private Long nrAnoEstorno;

	private Long nrDeducao;

	private Long nrAnoDeducao;

	private Long cdControleLeiAto;

	private LocalDate dtEstorno;

	private BigDecimal vlEstorno;

	private String dsMotivo;

	private Long idTipoCredito;

	private String mensagemErro;

	/**
	 * Set from the entity's getHasErros() in from(), independently of mensagemErro.
	 */
	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.ESTORNO_DEDUCAO_CREDITO;
	}

	/**
	 * Only a non-blank mensagemErro counts as an error.
	 */
	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	/**
	 * Needs a non-null entity. mensagemErro is left null, so hasError is false on the returned DTO
	 * until validation sets a message.
	 */
	public static EstornoDeducaoCreditoMaDTO from(EstornoDeducaoCredito entity) {
		EstornoDeducaoCreditoMaDTO dto = new EstornoDeducaoCreditoMaDTO();

		dto.setId(entity.getId());
		dto.setNrEstorno(entity.getNrEstorno());
		dto.setNrAnoEstorno(entity.getNrAnoEstorno());
		dto.setNrDeducao(entity.getNrDeducao());
		dto.setNrAnoDeducao(entity.getNrAnoDeducao());
		dto.setCdControleLeiAto(entity.getCdControleLeiAto());
		dto.setDtEstorno(entity.getDtEstorno());
		dto.setVlEstorno(entity.getVlEstorno());
		dto.setDsMotivo(entity.getDsMotivo());
		dto.setIdTipoCredito(entity.getIdTipoCredito());
		dto.setErrosImportacaoSIMAM(entity.getHasErros());

		return dto;
	}

	/**
	 * Builds a new entity; errosImportacaoSIMAM and mensagemErro are not carried back.
	 */
	public EstornoDeducaoCredito toDeducaoCredito() {
		// Returns an EstornoDeducaoCredito. EstornoDeducaoCreditoDividaAtivaMaDTO has a method of
		// this same name that returns its own entity type, so the DTO type decides which entity is
		// built.
		EstornoDeducaoCredito entity = new EstornoDeducaoCredito();

		entity.setId(this.getId());
		entity.setNrEstorno(this.getNrEstorno());
		entity.setNrAnoEstorno(this.getNrAnoEstorno());
		entity.setNrDeducao(this.getNrDeducao());
		entity.setNrAnoDeducao(this.getNrAnoDeducao());
		entity.setCdControleLeiAto(this.getCdControleLeiAto());
		entity.setDtEstorno(this.getDtEstorno());
		entity.setVlEstorno(this.getVlEstorno());
		entity.setDsMotivo(this.getDsMotivo());
		entity.setIdTipoCredito(this.getIdTipoCredito());

		return entity;
	}

}
