/*
 * JPA entity for one monetary update row of tceAtualizaMoneCredDA, holding the update and debt
 * number/year pairs, types, date and value, with an id drawn from a sequence. A read-only formula
 * column flags whether import errors exist for the row, and getHasErros turns that numeric flag
 * into a Boolean.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.annotation.EloSequence;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.hibernate.annotations.Formula;

@NoArgsConstructor
@ToString
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "tceAtualizaMoneCredDA")
public class AtualizacaoMonetariaCreditoDA {
	/**
	 * Equality and hash code use only this id, so two unsaved instances with null ids compare
	 * equal.
	 */
	@Id
	@Column(name = "idTceAtualizamoneCredDA")
	@EloSequence(applyOnMerge = true, sequenceName = "S05IDTCEATUALIZAMONECREDDA")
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

	// 1 when the record has import errors, otherwise 2
	@Formula(
			value = "(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te " +
					" where te.identificadorarquivo = 'ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA' " +
					" and te.idregistro = idtceatualizamonecredda )")
	private Long hasErros;

	/**
	 * Replaces the Lombok getter: it returns true only for flag 1, and false for 2 or for null, as
	 * on an instance not loaded from the database.
	 */
	public Boolean getHasErros() {
		return hasErros != null && hasErros.equals(1L);
	}
}
