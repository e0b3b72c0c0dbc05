/*
 * Carries one DeducaoCreditoDividaAtiva record between the entity and the SIM-AM maintenance
 * screen. from copies an entity into a new DTO. The screen then edits the fields and may record a
 * message in mensagemErro. toDeducaoCreditoDA copies the edited fields into a fresh entity. The
 * deduction type is the only field that changes form on the way: it is held here as its numeric
 * value and on the entity as a TipoDeducaoTceEnum. Lombok's @Data supplies the getters and setters
 * that both directions call.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Editable row of the SIM-AM file maintenance screen for DeducaoCreditoDividaAtiva (registro DEDUCAO_CREDITO_DIVIDA_ATIVA).
 */
@Data
public class DeducaoCreditoDividaAtivaMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long nrDeducao;

	private Long nrAnoDeducao;

	private Long idTipoDeducaoCredito;

	private LocalDate dtDeducao;

	private BigDecimal vlDeducao;

	private String dsMotivo;

	private Long nrDivida;

	private Long nrAnoDivida;

	private Long cdControleLeiAto;

	private Long idTipoCredito;

	private String mensagemErro;

	/**
	 * Set from the entity's getHasErros() in from(), independently of mensagemErro.
	 */
	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.DEDUCAO_CREDITO_DIVIDA_ATIVA;
	}

	/**
	 * Only a non-blank mensagemErro counts as an error.
	 */
	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	/**
	 * The entity must not be null, because its getters are called on it directly. mensagemErro is
	 * left null, so hasError() reads false on a freshly built DTO until a message is set, even
	 * when getHasErros returned true.
	 */
	public static DeducaoCreditoDividaAtivaMaDTO from(DeducaoCreditoDividaAtiva entity) {
		DeducaoCreditoDividaAtivaMaDTO dto = new DeducaoCreditoDividaAtivaMaDTO();

		dto.setId(entity.getId());
		dto.setNrDeducao(entity.getNrDeducao());
		dto.setNrAnoDeducao(entity.getNrAnoDeducao());
		// A null deduction type stays null instead of reaching getValue; otherwise the enum's
		// numeric value is stored, and toDeducaoCreditoDA turns it back into the enum.
		dto.setIdTipoDeducaoCredito(Optional.ofNullable(entity.getIdTipoDeducaoCredito()).map(TipoDeducaoTceEnum::getValue).orElse(null));
		dto.setDtDeducao(entity.getDtDeducao());
		dto.setVlDeducao(entity.getVlDeducao());
		dto.setDsMotivo(entity.getDsMotivo());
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
	public DeducaoCreditoDividaAtiva toDeducaoCreditoDA() {
		DeducaoCreditoDividaAtiva entity = new DeducaoCreditoDividaAtiva();

		entity.setId(this.getId());
		entity.setNrDeducao(this.getNrDeducao());
		entity.setNrAnoDeducao(this.getNrAnoDeducao());
		// This reverses the mapping in from. A null id gives a null enum, and a non-null id is
		// resolved by TipoDeducaoTceEnum.fromValue.
		entity.setIdTipoDeducaoCredito(Optional.ofNullable(this.getIdTipoDeducaoCredito()).map(TipoDeducaoTceEnum::fromValue).orElse(null));
		entity.setDtDeducao(this.getDtDeducao());
		entity.setVlDeducao(this.getVlDeducao());
		entity.setDsMotivo(this.getDsMotivo());
		entity.setNrDivida(this.getNrDivida());
		entity.setNrAnoDivida(this.getNrAnoDivida());
		entity.setCdControleLeiAto(this.getCdControleLeiAto());
		entity.setIdTipoCredito(this.getIdTipoCredito());

		return entity;
	}

}
