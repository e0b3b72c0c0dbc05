/*
 * Persists one validation error for an imported SIM-AM record, holding the record's file type, its
 * source id, an error code, the message and the validation date. Four named factories each take a
 * validation DTO, read that DTO's own id, and delegate to `from` with a fixed record type. Callers
 * choose the factory that matches the DTO kind; `from` is the shared path and fills the date
 * itself.
 */
package br.com.ralronex.tributos.domain.simam.validacoes;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.ArrecadacaoCreditoValidacao;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoArrecadacaoCreditoValidacao;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.EstornoInscricaoDividaAtivaValidacao;
import br.com.ralronex.tributos.dto.simam.validacaoimportacao.InscricaoDividaAtivaValidacao;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;

import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "triberrosimportacaosimam")
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ErrosImportacaoSIMAM implements EloEntity<Long> {

	/**
	 * The id comes from the named sequence, which is also applied when the entity is merged, so
	 * built instances leave it null.
	 */
	@Id
	@EloSequence(sequenceName = "s_triberrosimportacaosimam_id", applyOnMerge = true)
	private Long id;

	/**
	 * Stored as the constant's name, so renaming a constant breaks rows already saved.
	 */
	@Enumerated(EnumType.STRING)
	private TipoRegistroSimAm identificadorArquivo;
	/**
	 * This id points into the table of the file type above; only the pair of both fields
	 * identifies the source row.
	 */
	private Long idRegistro;
	private Long codigoErro;
	private LocalDate dataValidacao;
	private String mensagemErro;

	/**
	 * The date is taken from the system clock in the default zone when the object is built, not
	 * when it is saved.
	 */
	public static ErrosImportacaoSIMAM from(Long idRegistro, String mensagemErro, Long codigoErro, TipoRegistroSimAm tipoRegistroSimAm) {
		ErrosImportacaoSIMAM errosImportacaoSIMAM = new ErrosImportacaoSIMAM();
		errosImportacaoSIMAM.setIdentificadorArquivo(tipoRegistroSimAm);
		errosImportacaoSIMAM.setIdRegistro(idRegistro);
		errosImportacaoSIMAM.setCodigoErro(codigoErro);
		errosImportacaoSIMAM.setDataValidacao(LocalDate.now());
		errosImportacaoSIMAM.setMensagemErro(mensagemErro);
		return errosImportacaoSIMAM;
	}

	/**
	 * A null DTO throws here, since its id is read before delegating.
	 */
	public static ErrosImportacaoSIMAM inscricaoDividaAtiva(InscricaoDividaAtivaValidacao inscricao, String message, Long codigoErro) {
		return from(inscricao.getIdTceInscCreditoDa(), message, codigoErro, TipoRegistroSimAm.INSCRICAO_CREDITO_DIVIDA_ATIVA);
	}

	public static ErrosImportacaoSIMAM estornoInscricaoDividaAtiva(EstornoInscricaoDividaAtivaValidacao inscricao, String message, Long codigoErro) {
		return from(inscricao.getIdTceInscCreditoDaEst(), message, codigoErro, TipoRegistroSimAm.ESTORNO_INSCRICAO_CREDITO_DIVIDA_ATIVA);
	}

	/**
	 * Uses the collection id of the credit type with the collection record type; the reversal
	 * factory below uses the reversal id and type instead.
	 */
	public static ErrosImportacaoSIMAM arrecadacao(ArrecadacaoCreditoValidacao arrecadacao, String message, Long codigoErro) {
		return from(arrecadacao.getIdTceArrTipoCredito(), message, codigoErro, TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO);
	}

	public static ErrosImportacaoSIMAM estornoArrecadacao(EstornoArrecadacaoCreditoValidacao arrecadacao, String message, Long codigoErro) {
		return from(arrecadacao.getIdTceArrTipoCreditoEst(), message, codigoErro, TipoRegistroSimAm.ESTORNO_ARRECADACAO_TIPO_CREDITO);
	}
}
