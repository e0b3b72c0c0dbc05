/*
 * JPA entity for a dated text note attached to a Loteamento, with the name of the user who wrote
 * it. equals, hashCode and toString use only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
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

/**
 * Entidade ObservacaoLoteamento
 */
@Entity
@Table(name = "tribobservacaoloteamento")
@Getter
@Setter
@ToString(of = { "id" })
@EqualsAndHashCode(of = { "id" }, callSuper = false)
@NoArgsConstructor
public class ObservacaoLoteamento implements EloEntity<Long>, Serializable {

	// Its value comes from the S_TRIBOBSERVACAOLOTEAMENTO_ID sequence through EloSequence, with
	// applyOnMerge set.
	@Id
	@Column(name = "id")
	@EloSequence(sequenceName = "S_TRIBOBSERVACAOLOTEAMENTO_ID", applyOnMerge = true)
	private Long id;

	// Loaded lazily and joined on the Loteamento's idkey column. It is kept out of JSON so
	// serializing a note does not pull in its parent.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "loteamento_id", referencedColumnName = "idkey", nullable = false)
	@JsonIgnore
	private Loteamento loteamento;

	// Stored as TEXT, so no length limit is declared, unlike usuario.
	@Caption("Texto")
	@Column(name = "texto", nullable = false, columnDefinition = "TEXT")
	private String texto;

	@Caption("Data")
	@Column(name = "data", nullable = false)
	private LocalDate data;

	// Hibernate Validator rejects names longer than 250 characters.
	@Caption("Usuário")
	@Column(name = "usuario", nullable = false)
	@Length(max = 250)
	private String usuario;

}
