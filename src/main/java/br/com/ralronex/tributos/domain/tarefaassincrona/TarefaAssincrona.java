/*
 * Persistent task record with a type enum that owns its executions and parameters through
 * cascading, orphan-removing one-to-many lists. The add methods link both sides. The child's
 * tarefaAssincrona field holds the foreign key, so adding to a list alone would not persist the
 * link.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Equality and hash use only id, so two unsaved tasks, both with a null id, compare equal.
 */
@Table(name = "tarefaassincrona")
@Entity
@Data
@EqualsAndHashCode(of = "id", callSuper = false)
public class TarefaAssincrona implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_tarefaassincrona")
	private Long id;

	@Enumerated(EnumType.STRING)
	private TipoTarefaAssincrona tipo;

	/**
	 * Removing an execution from this list deletes its row because orphan removal is on.
	 */
	@OneToMany(mappedBy = "tarefaAssincrona", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<TarefaAssincronaExecucao> execucoes = new ArrayList<>();

	@OneToMany(mappedBy = "tarefaAssincrona", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<TarefaAssincronaParametro> parametros = new ArrayList<>();

	public void addExecucao(TarefaAssincronaExecucao execucao) {
		this.execucoes.add(execucao);
		execucao.setTarefaAssincrona(this);
	}

	public void addParametro(TarefaAssincronaParametro parametro) {
		this.parametros.add(parametro);
		parametro.setTarefaAssincrona(this);
	}

	/**
	 * Returns the greatest execution id, or null when the list is empty. Every execution in the
	 * list must already have an id, because a null element makes the comparison or the Optional
	 * throw.
	 */
	public Long getLastExecucaoId() {
		return this.execucoes.stream().map(TarefaAssincronaExecucao::getId).max(Long::compareTo).orElse(null);
	}
}
