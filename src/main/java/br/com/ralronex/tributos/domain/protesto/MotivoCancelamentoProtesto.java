/*
 * Maps a protest cancellation reason from TRIBMOTIVOCANCELAMENTOPROTESTO, with a description, a
 * permiteCobranca flag and two free-text type fields.
 */
package br.com.ralronex.tributos.domain.protesto;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBMOTIVOCANCELAMENTOPROTESTO")
@Getter
@Setter
@ToString
@EqualsAndHashCode
public class MotivoCancelamentoProtesto {

	/**
	 * The key must be non-null and cannot change after insert. Its value comes from the sequence
	 * s05motivocancelamentoprotesto.
	 */
	@Id
	@Column(nullable = false, updatable = false)
	@EloSequence(sequenceName = "s05motivocancelamentoprotesto")
	private Long idMotivoCancelamentoProtesto;

	/**
	 * Column length is set to 200 characters.
	 */
	@Column(length = 200)
	private String descricao;

	@Column
	private Boolean permiteCobranca;

	@Column
	private String tipo;

	@Column
	private String tipoCancelamento;

}
