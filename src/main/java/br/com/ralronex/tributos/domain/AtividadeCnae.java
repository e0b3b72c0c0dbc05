/*
 * JPA entity joining an Atividade to a Cnae, compared and hashed by id only.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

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

@Entity
@Table(name = "TRIBATIVIDADECNAE")
@NoArgsConstructor
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class AtividadeCnae implements EloEntity<Long> {

	@Getter
	@Setter
	@EqualsAndHashCode.Include
	@Id
	@Column(name = "idatividadecnae")
	private Long id;

	/**
	 * Lazy and kept out of JSON on both read and write, as well as out of the metamodel.
	 */
	@Getter
	@Setter(onMethod_ = @JsonIgnore)
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "atividade")
	@MetaModelIgnore
	@JsonIgnore
	private Atividade atividade;

	@Getter
	@Setter
	@ManyToOne
	@JoinColumn(name = "cnae")
	private Cnae cnae;

}
