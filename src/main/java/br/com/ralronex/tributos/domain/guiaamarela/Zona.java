/*
 * Maps TRIBZONA, a zone with a required description, and is marked for Hibernate Envers auditing
 * so each change is recorded as a revision.
 */
package br.com.ralronex.tributos.domain.guiaamarela;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.envers.Audited;
import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBZONA")
@Getter
@Setter
@Audited
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class Zona implements EloEntity<Long>, Serializable {

	/**
	 * Only this id takes part in equals, hashCode and toString.
	 */
	@Id
	@EloSequence(sequenceName = "s05zona", applyOnMerge = true)
	@Column(name = "zonaid")
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;

	/**
	 * Bean Validation checks both constraints: NotNull rejects a missing description, which Length
	 * alone would accept, and Length caps the text at 60 characters.
	 */
	@NotNull
	@Length(max = 60)
	@Column(name = "zonadescricao")
	private String descricao;
}
