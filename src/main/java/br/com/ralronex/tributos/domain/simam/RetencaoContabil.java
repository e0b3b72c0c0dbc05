/*
 * Turns a tax revenue realization DTO into a persisted retention record dated on the last day of
 * its competence month. `from` builds the record, and `getChave` then derives a grouping key from
 * credit type, month and return flag, so `dtLancamento` must be set before the key is read.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.contabilidade.client.dto.RealizacaoReceitaTributoDTO;
import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tceretencaocontabil")
@NoArgsConstructor
@Data
@EqualsAndHashCode(of = "id")
public class RetencaoContabil implements EloEntity<Long> {

	@Id
	@Column(name = "idretencaocontabil")
	@EloSequence(sequenceName = "s05idretencaocontabil")
	private Long id;

	private Long idTipoCredito;
	private LocalDate dtLancamento;
	private BigDecimal valor;
	@Column(name = "valororiginal")
	private BigDecimal valorOriginal;
	@Column(name = "valortotalestorno")
	private BigDecimal valorTotalEstorno;
	private LocalDate dtEstorno;
	private String dsMotivoEstorno;
	private Boolean devolucao;

	/**
	 * The exercise is used as the year and the competence as the month. Competence 2 gives the
	 * last day of February, the 28th or 29th depending on the year. A month outside 1 to 12 makes
	 * `LocalDate.of` throw, and a null exercise or competence fails in `intValue`.
	 */
	public static RetencaoContabil from(RealizacaoReceitaTributoDTO dto, Long exercicio) {
		// lançamento no último dia do mês da competência
		LocalDate dataLancamento = LocalDate.of(exercicio.intValue(), dto.getCompetencia().intValue(), 1)
				.with(TemporalAdjusters.lastDayOfMonth());
		// Only type, date, value and return flag are filled; id, original value and reversal
		// fields stay null.
		RetencaoContabil retencaoContabil = new RetencaoContabil();
		retencaoContabil.setIdTipoCredito(dto.getCodigoTributo());
		retencaoContabil.setDtLancamento(dataLancamento);
		retencaoContabil.setValor(dto.getValor());
		retencaoContabil.setDevolucao(dto.getDevolucao());
		return retencaoContabil;
	}

	/**
	 * Credit type 5, a March date and a true flag give "5-3-true". The year is dropped, so equal
	 * months of different years share a key. A null flag formats as "false", like an explicit
	 * false.
	 */
	public String getChave() {
		return String.format("%d-%d-%b",
				this.idTipoCredito,
				this.dtLancamento.getMonth().getValue(),
				this.devolucao);
	}
}
