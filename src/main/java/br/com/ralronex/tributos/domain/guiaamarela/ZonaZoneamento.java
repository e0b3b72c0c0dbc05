/*
 * Maps TRIBZONAZONEAMENTO, a zoning entry with an acronym, name, notes, ordering value and origin
 * id, which refers to its zone only through a raw numeric column.
 */
package br.com.ralronex.tributos.domain.guiaamarela;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBZONAZONEAMENTO")
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class ZonaZoneamento implements EloEntity<Long>, Serializable {

	@Id
	@EloSequence(sequenceName = "S_TRIBZONAZONEAMENTO", applyOnMerge = true)
	@Column(name = "zozoid")
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;

	@Length(max = 40)
	@Column(name = "zozosigla")
	private String sigla;

	@Column(name = "zozonome")
	private String nome;

	/**
	 * This is a plain Integer column named like Zona's id column, not a mapped association, so no
	 * join is made and loading an entry never fetches a Zona.
	 */
	@Column(name = "zonaid")
	private Integer zonaId;

	@Column(name = "zozoobservacoes")
	private String observacoes;

	@Column(name = "zoliordenacao")
	private Integer ordenacao;

	@Column(name = "zozoidorigem")
	private Integer idOrigem;
}
