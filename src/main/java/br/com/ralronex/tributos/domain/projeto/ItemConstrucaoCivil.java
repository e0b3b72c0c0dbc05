/*
 * Persistence entity for the tribitemconstrucaocivil table describing a construction item: lazy
 * links to its item type and project type, a set of Boolean switches, an assunto code, and
 * CalculoProjeto formulas joined through a link table. Lombok equality and toString use only the
 * id, so neither touches the lazy associations.
 */
package br.com.ralronex.tributos.domain.projeto;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Entity
@Table(name = "tribitemconstrucaocivil")
@Data
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ItemConstrucaoCivil implements EloEntity<Long> {

	/**
	 * Two unsaved items with null ids compare equal, so add items to hash sets only after the
	 * sequence assigns ids.
	 */
	@Id
	@Column(name = "itemconstrucaocivil")
	@EloSequence(sequenceName ="s05tribitemconstrucaocivil")
	@ToString.Include
	@EqualsAndHashCode.Include
	private Long id;

	private String descricao;

	/**
	 * Fetched lazily, so reading it outside an open persistence context can fail.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tipoitemconstrucaocivil", referencedColumnName = "tipoitemconstrucaocivil")
	private TipoItemConstrucaoCivil tipoItemConstrucaoCivil;	
	private Boolean calculaIss;
	
	/**
	 * Field and column names differ here and in the other habilita flags; JPQL uses the field
	 * name, native SQL the column.
	 */
	@Column(name = "utilizacao")
	private Boolean habilitaUtilizacao;

	@Column(name = "tipoconstrucao")
	private Boolean habilitaTipoConstrucao; 
	
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tipoprojeto", referencedColumnName = "tipoprojeto")
	private TipoProjeto tipoProjeto;
	private Boolean obrigatorioProfissional;
	private Long assunto;
	private Boolean aceitaSubstituicao;
	
	@Column(name = "tiposegmento")
	private Boolean habilitaTipoSegmento;

	private Boolean ativo;

	/**
	 * Each link-table row pairs this item's key with a CalculoProjeto id; the list loads on first
	 * access.
	 */
	@ManyToMany(fetch = FetchType.LAZY)
	@JoinTable(name = "itemconstrcivil_calculoprojeto",
		joinColumns = @JoinColumn(name="iditemconstrucaocivil", referencedColumnName="itemconstrucaocivil"),
		inverseJoinColumns = @JoinColumn(name="idcalculoprojeto", referencedColumnName="id")
	)
	private List<CalculoProjeto> formulas;

	@Column(name = "compatibilidadeentreitens")
	private Boolean compatibilidadeEntreItens;

}
