/*
 * Represents one ArrecadacaoCredito record on the SIM-AM file maintenance screen and converts it
 * both ways. from copies the entity's fields and reduces the origin and collection-type enums to
 * their numeric codes. toArrecadacaoCredito rebuilds a new entity from the edited values and turns
 * the codes back into enums. mensagemErro is filled outside these conversions and drives hasError,
 * while errosImportacaoSIMAM mirrors the entity's stored error flag.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.domain.simam.ArrecadacaoCredito;
import br.com.ralronex.tributos.dto.TipoArrecadacao;
import br.com.ralronex.tributos.dto.diarioarrecadacao.TipoOrigemReceita;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Editable row of the SIM-AM file maintenance screen for ArrecadacaoCredito (registro ARRECADACAO_TIPO_CREDITO).
 */
@Data
public class ArrecadacaoTipoCreditoMaDTO implements BaseArquivoSimAmDTO {

	private Long id;

	private Long nrArrecadacao;

	private Long nrAnoArrecadacao;

	private Long idTipoOrigemReceita;

	private Long idTipoArrecadacao;

	private BigDecimal valorArrecadacao;

	private Long nrCredito;

	private Long nrAnoCredito;

	private Long nrDivida;

	private Long nrAnoDivida;

	private Long nrMes;

	private Long nrAno;

	private Long idTipoCredito;

	/**
	 * Holds the validation message for this row; it is neither read from the entity nor written to
	 * it.
	 */
	private String mensagemErro;

	/**
	 * Set from the entity's getHasErros() in from(), independently of mensagemErro.
	 */
	private Boolean errosImportacaoSIMAM;

	@Override
	public TipoRegistroSimAm getTipoRegistroSimAm() {
		// Fixed for this class, telling the maintenance code which SIM-AM record kind the row is.
		return TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO;
	}

	/**
	 * Only a non-blank mensagemErro counts as an error.
	 */
	@Override
	public Boolean hasError() {
		return StringUtils.isNotBlank(mensagemErro);
	}

	public static ArrecadacaoTipoCreditoMaDTO from(ArrecadacaoCredito entity) {
		ArrecadacaoTipoCreditoMaDTO dto = new ArrecadacaoTipoCreditoMaDTO();

		dto.setId(entity.getId());
		dto.setNrArrecadacao(entity.getNrArrecadacao());
		dto.setNrAnoArrecadacao(entity.getNrAnoArrecadacao());
		// Null enums stay null; otherwise only the code from getValue is kept, so the screen edits
		// plain numbers.
		dto.setIdTipoOrigemReceita(Optional.ofNullable(entity.getTipoOrigemReceita()).map(TipoOrigemReceita::getValue).orElse(null));
		dto.setIdTipoArrecadacao(Optional.ofNullable(entity.getTipoArrecadacao()).map(TipoArrecadacao::getValue).orElse(null));
		dto.setValorArrecadacao(entity.getValorArrecadacao());
		dto.setNrCredito(entity.getNrCredito());
		dto.setNrAnoCredito(entity.getNrAnoCredito());
		dto.setNrDivida(entity.getNrDivida());
		dto.setNrAnoDivida(entity.getNrAnoDivida());
		dto.setNrMes(entity.getNrMes());
		dto.setNrAno(entity.getNrAno());
		dto.setIdTipoCredito(entity.getIdTipoCredito());
		dto.setErrosImportacaoSIMAM(entity.getHasErros());

		return dto;
	}

	/**
	 * Builds a new entity; errosImportacaoSIMAM and mensagemErro are not carried back.
	 */
	public ArrecadacaoCredito toArrecadacaoCredito() {
		ArrecadacaoCredito entity = new ArrecadacaoCredito();

		// The id is copied onto the new instance, so the rebuilt entity keeps the edited row's
		// identifier.
		entity.setId(this.getId());
		entity.setNrArrecadacao(this.getNrArrecadacao());
		entity.setNrAnoArrecadacao(this.getNrAnoArrecadacao());
		// This reverses from: a code goes through fromValue, and a null code gives a null enum, so
		// a code produced by from() maps back to the same constant.
		entity.setTipoOrigemReceita(Optional.ofNullable(this.getIdTipoOrigemReceita()).map(TipoOrigemReceita::fromValue).orElse(null));
		entity.setTipoArrecadacao(Optional.ofNullable(this.getIdTipoArrecadacao()).map(TipoArrecadacao::fromValue).orElse(null));
		entity.setValorArrecadacao(this.getValorArrecadacao());
		entity.setNrCredito(this.getNrCredito());
		entity.setNrAnoCredito(this.getNrAnoCredito());
		entity.setNrDivida(this.getNrDivida());
		entity.setNrAnoDivida(this.getNrAnoDivida());
		entity.setNrMes(this.getNrMes());
		entity.setNrAno(this.getNrAno());
		entity.setIdTipoCredito(this.getIdTipoCredito());

		return entity;
	}

}
