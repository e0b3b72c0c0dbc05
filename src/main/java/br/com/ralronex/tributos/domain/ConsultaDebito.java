/*
 * JPA entity for one debt query on CONSULTADEBITO, holding the user, its creation and reference
 * dates, how results are grouped, and the batch job execution it points to through IDJOB against
 * JOB_EXECUTION_ID. Equality, hashing and toString use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Getter
@Setter
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Table(name = "CONSULTADEBITO")
public class ConsultaDebito implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_consultadebito")
	private Long id;

	@Length(max = 250)
	private String usuario;

	private LocalDate dataCriacao;

	private LocalDate dataReferencia;

	/**
	 * Stored as the constant name, such as ANO_DIVIDA, not the JSON value anoDivida; fromName
	 * reads that form back.
	 */
	@Enumerated(EnumType.STRING)
	private ConsultaDebitoTipoAgrupamento tipoAgrupamento;

	@ManyToOne
	@JoinColumn(name = "IDJOB", referencedColumnName = "JOB_EXECUTION_ID")
	private BatchJobExecution batchJobExecution;

}
