/*
 * Carries one EstornoArrecadacaoCredito record between the entity and the SIM-AM maintenance
 * screen. from copies every entity field, plus its error flag, into a new DTO.
 * toEstornoArrecadacaoCredito copies the nine data fields, id included, into a new entity with no
 * conversion. The screen's validation result lives only in mensagemErro, which is the field
 * hasError reads.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.EstornoArrecadacaoCredito;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Editable row of the SIM-AM file maintenance screen for EstornoArrecadacaoCredito (registro ESTORNO_ARRECADACAO_TIPO_CREDITO).
 */
@Data
public class EstornoArrecadacaoTipoCreditoMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long nrEstorno;

	private Long nrAnoEstorno;

	private Long nrArrecadacao;

	private Long nrAnoArrecadacao;

	private Long nrMes;

	private Long nrAno;

	private BigDecimal vlEstorno;

	private LocalDate dtEstorno;

	private String mensagemErro;

	/**
	 * Set from the entity's getHasErros() in from(), independently of mensagemErro.
	 */
	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.ESTORNO_ARRECADACAO_TIPO_CREDITO;
	}

	/**
	 * Only a non-blank mensagemErro counts as an error.
	 */
	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	/**
	 * Requires a non-null entity, since each getter is called on it directly. mensagemErro starts
	 * null, so hasError stays false until validation sets it, whatever getHasErros returned.
	 */
	public static EstornoArrecadacaoTipoCreditoMaDTO from(EstornoArrecadacaoCredito entity) {
		EstornoArrecadacaoTipoCreditoMaDTO dto = new EstornoArrecadacaoTipoCreditoMaDTO();

		dto.setId(entity.getId());
		dto.setNrEstorno(entity.getNrEstorno());
		dto.setNrAnoEstorno(entity.getNrAnoEstorno());
		dto.setNrArrecadacao(entity.getNrArrecadacao());
		dto.setNrAnoArrecadacao(entity.getNrAnoArrecadacao());
		dto.setNrMes(entity.getNrMes());
		dto.setNrAno(entity.getNrAno());
		dto.setVlEstorno(entity.getVlEstorno());
		dto.setDtEstorno(entity.getDtEstorno());
		dto.setErrosImportacaoSIMAM(entity.getHasErros());

		return dto;
	}

	/**
	 * Builds a new entity; errosImportacaoSIMAM and mensagemErro are not carried back.
	 */
	public EstornoArrecadacaoCredito toEstornoArrecadacaoCredito() {
		EstornoArrecadacaoCredito entity = new EstornoArrecadacaoCredito();

		// The id is copied as the DTO holds it, so a DTO built with from yields an entity with the
		// same id as its source entity.
		entity.setId(this.getId());
		entity.setNrEstorno(this.getNrEstorno());
		entity.setNrAnoEstorno(this.getNrAnoEstorno());
		entity.setNrArrecadacao(this.getNrArrecadacao());
		entity.setNrAnoArrecadacao(this.getNrAnoArrecadacao());
		entity.setNrMes(this.getNrMes());
		entity.setNrAno(this.getNrAno());
		entity.setVlEstorno(this.getVlEstorno());
		entity.setDtEstorno(this.getDtEstorno());

		return entity;
	}

}
