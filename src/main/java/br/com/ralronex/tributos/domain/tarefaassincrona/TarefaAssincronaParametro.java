/*
 * Persistent key/value parameter of a task, classified by a TipoParametro enum. Like the execution
 * record, it owns the foreign key to its task and uses only id for equality and toString. There is
 * no factory here, so attach it through the task's addParametro to set both sides.
 */
package br.com.ralronex.tributos.domain.tarefaassincrona;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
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

@Table(name = "tarefaassincronaparametro")
@Entity
@Data
@EqualsAndHashCode(of = "id", callSuper = false)
@ToString(of = "id")
public class TarefaAssincronaParametro implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "seq_tarefaassincronaparametro", applyOnMerge = true)
	private Long id;

	/**
	 * JSON skips the back-reference to avoid serialising the task again from each parameter.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tarefaassincrona", referencedColumnName = "id")
	private TarefaAssincrona tarefaAssincrona;

	@Enumerated(EnumType.STRING)
	private TipoParametro tipo;

	/**
	 * The column definition limits the key to 250 characters.
	 */
	@Column(length = 250)
	private String chave;
	/**
	 * The value is always stored as text, whatever the tipo says. Callers convert it themselves.
	 */
	private String valor;
}
