/*
 * Carries one deduction-against-credit record of a SIM-AM maintenance file between the
 * DeducaoCredito entity and the file layer. from builds the DTO from an entity, and
 * toDeducaoCredito builds a new entity from the DTO's values. The deduction type is held here as a
 * raw Long, while the entity holds it as TipoDeducaoTceEnum. Lombok @Data generates the accessors
 * used by both conversions.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;
import br.com.ralronex.tributos.domain.simam.DeducaoCredito;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

@Data
public class DeducaoCreditoMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long idTipoDeducaoCredito;

	private Long nrDeducao;

	private Long nrAnoDeducao;

	private Long nrCredito;

	private Long nrAnoCredito;

	private Long cdControleLeiAto;

	private LocalDate dtDeducao;

	private BigDecimal vlDeducao;

	private String dsMotivo;

	private Long idTipoCredito;

	private String mensagemErro;

	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		return TipoRegistroSimAm.DEDUCAO_CREDITO;
	}

	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	public static DeducaoCreditoMaDTO from(DeducaoCredito deducaoCredito) {
		DeducaoCreditoMaDTO dto = new DeducaoCreditoMaDTO();

		dto.setId(deducaoCredito.getId());
		// getValue() is called on the entity's type, so an entity with no deduction type throws
		// NullPointerException here.
		dto.setIdTipoDeducaoCredito(deducaoCredito.getIdTipoDeducaoCredito().getValue());
		dto.setNrDeducao(deducaoCredito.getNrDeducao());
		dto.setNrAnoDeducao(deducaoCredito.getNrAnoDeducao());
		dto.setNrCredito(deducaoCredito.getNrCredito());
		dto.setNrAnoCredito(deducaoCredito.getNrAnoCredito());
		dto.setCdControleLeiAto(deducaoCredito.getCdControleLeiAto());
		dto.setDtDeducao(deducaoCredito.getDtDeducao());
		dto.setVlDeducao(deducaoCredito.getVlDeducao());
		dto.setDsMotivo(deducaoCredito.getMotivo());
		// This flag is read from the entity, but toDeducaoCredito does not set it on the entity it
		// builds.
		dto.setErrosImportacaoSIMAM(deducaoCredito.getHasErros());
		dto.setIdTipoCredito(deducaoCredito.getIdTipoCredito());

		return dto;
	}

	public DeducaoCredito toDeducaoCredito() {
		DeducaoCredito deducaoCredito = new DeducaoCredito();

		deducaoCredito.setId(this.getId());
		// TipoDeducaoTceEnum.fromValue reverses the getValue() call made in from, turning the
		// stored Long back into the enum.
		deducaoCredito.setIdTipoDeducaoCredito(TipoDeducaoTceEnum.fromValue(this.getIdTipoDeducaoCredito()));
		deducaoCredito.setNrDeducao(this.getNrDeducao());
		deducaoCredito.setNrAnoDeducao(this.getNrAnoDeducao());
		deducaoCredito.setNrCredito(this.getNrCredito());
		deducaoCredito.setNrAnoCredito(this.getNrAnoCredito());
		deducaoCredito.setCdControleLeiAto(this.getCdControleLeiAto());
		deducaoCredito.setDtDeducao(this.getDtDeducao());
		deducaoCredito.setVlDeducao(this.getVlDeducao());
		deducaoCredito.setMotivo(this.getDsMotivo());
		deducaoCredito.setIdTipoCredito(this.getIdTipoCredito());

		return deducaoCredito;
	}

}
