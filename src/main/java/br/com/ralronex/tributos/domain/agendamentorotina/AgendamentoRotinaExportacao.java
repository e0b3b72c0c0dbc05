/*
 * Records one exported file for a routine schedule: its file id, path, name, export time and the
 * batch job execution it is linked to.
 */
package br.com.ralronex.tributos.domain.agendamentorotina;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;

@Entity
@Table(name = "agendamentorotinaexportacao")
@Data
public class AgendamentoRotinaExportacao implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "s05_agendamentorotinaexport_id")
	@Column(name = "idagendamentoexportacao")
	private Long id;

	/**
	 * Loaded lazily; the idagendamento column holds the reference to the schedule.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "idagendamento")
	private AgendamentoRotina agendamentoRotina;

	private Long idArquivo;

	private String fullPath;

	private String nomeArquivo;

	private LocalDateTime dataExportacao;

	/**
	 * Joins idjobexportacao to job_execution_id of the batch execution; with no fetch type given
	 * it loads eagerly, unlike agendamentoRotina.
	 */
	@ManyToOne
	@JoinColumn(name = "idjobexportacao", referencedColumnName = "job_execution_id")
	private BatchJobExecution batchJobExportacao;

	@Override
	public boolean isNew() {
		return id == null;
	}

}
