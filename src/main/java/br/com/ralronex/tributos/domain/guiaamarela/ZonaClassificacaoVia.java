/*
 * Maps TRIBZONACLASSIFICACAOVIA, the via classification QuadraLograd joins through clviid, holding
 * a label, a description and a map colour.
 */
package br.com.ralronex.tributos.domain.guiaamarela;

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
@Table(name = "TRIBZONACLASSIFICACAOVIA")
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class ZonaClassificacaoVia implements EloEntity<Long>, Serializable {

	/**
	 * There is no generator annotation, so this id must be set before persisting; equality and
	 * toString use it alone.
	 */
	@Id
	@Column(name = "clviid")
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;

	@Length(max = 80)
	@Column(name = "clviclassificacao")
	private String classificacao;

	/**
	 * Unlike the other text fields here, the description has no length constraint.
	 */
	@Column(name = "clvidescricao")
	private String descricao;

	@Length(max = 30)
	@Column(name = "clvicormapa")
	private String corMapa;
}
