/*
 * JPA entity for one row of tceArrecadacaoTipoCreditoEst, recording a reversal's number and year,
 * the collection's number and year, a month and year, the amount and the date. It also carries an
 * error flag that a SQL subquery computes on load, and a getter turns that flag into a Boolean.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Formula;

/**
 * Lombok equality uses only id, so two unsaved instances whose ids are both null compare equal.
 */
@Entity
@Table(name = "tceArrecadacaoTipoCreditoEst")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
public class EstornoArrecadacaoCredito implements EloEntity<Long> {

	/**
	 * This column name is also used by the formula below and by the join columns of the embeddable
	 * keys.
	 */
	@Id
	@Column(name = "idtcearrtipocreditoest")
	private Long id;
	
	private Long nrEstorno;
	
	private Long nrAnoEstorno;
	
	private Long nrArrecadacao;
	
	private Long nrAnoArrecadacao;
	
	private Long nrMes;
	
	private Long nrAno;
	
	private BigDecimal vlEstorno;
	
	private LocalDate dtEstorno;
	
	// 1 when import errors are recorded for this reversal, otherwise 2
	@Formula("(select case when sum(1) > 0 then 1 else 2 end from triberrosimportacaosimam te  where te.identificadorarquivo = 'ESTORNO_ARRECADACAO_TIPO_CREDITO'  and te.idregistro = idtcearrtipocreditoest )")
	private Long hasErros;
	
	/**
	 * Replaces the Lombok getter and returns Boolean instead of Long; with no matching rows sum(1)
	 * is null, the case yields 2, and only an exact 1L gives true.
	 */
	public Boolean getHasErros() {
		return Objects.nonNull(hasErros) && hasErros.equals(1L);
	}
	
}
