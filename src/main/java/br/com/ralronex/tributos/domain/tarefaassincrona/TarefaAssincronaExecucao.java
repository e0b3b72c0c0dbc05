/*
 * Persistent record of one run of a task: its status, its start and end time and an error message.
 * It holds the foreign key to its task.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.time.LocalDateTime;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * toString and equality use only id, so printing or comparing never loads the lazy task.
 */
@Table(name = "tarefaassincronaexecucao")
@Entity
@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@ToString(of = "id")
public class TarefaAssincronaExecucao implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_tarefaassincronaexecucao", applyOnMerge = true)
	private Long id;

	/**
	 * JSON skips this back-reference, which avoids a task-to-execution-to-task cycle.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tarefaassincrona", referencedColumnName = "id")
	private TarefaAssincrona tarefaAssincrona;

	@Enumerated(EnumType.STRING)
	private SituacaoTarefaAssincrona situacao;
	/**
	 * Set to the moment of construction. When JPA loads a row, the stored value replaces it.
	 */
	private LocalDateTime dataInicio = LocalDateTime.now();
	private LocalDateTime dataFim;
	private String mensagemErro;

	/**
	 * Creates an unsaved run in PROCESSANDO status with dataFim and mensagemErro null. It sets
	 * only this side of the link: the task's execucoes list is not updated, so getLastExecucaoId
	 * ignores this run until it is passed to addExecucao.
	 */
	public static TarefaAssincronaExecucao start(TarefaAssincrona tarefaAssincrona) {
		final TarefaAssincronaExecucao execucao = new TarefaAssincronaExecucao();
		execucao.setSituacao(SituacaoTarefaAssincrona.PROCESSANDO);
		execucao.setTarefaAssincrona(tarefaAssincrona);
		return execucao;
	}
}
