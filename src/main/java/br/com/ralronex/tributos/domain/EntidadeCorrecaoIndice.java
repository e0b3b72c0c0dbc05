/*
 * Persisted index row of TRIBENTIDADECORRECAOINDICE, keyed by EntidadeCorrecaoIndiceId, with the
 * rows of every subclass kept in one table. The indice column picks the subclass to load. Each row
 * holds three situation flags and a lazy one-to-one link to the owning EntidadeCorrecao, whose key
 * columns it shares. incideNaSituacao checks one SituacaoLegal against the flag for that
 * situation.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.MapsId;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.DiscriminatorOptions;

@Getter
@Setter
@ToString
@Entity
@Table(name = "TRIBENTIDADECORRECAOINDICE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(discriminatorType = DiscriminatorType.STRING, name = "indice")
@DiscriminatorOptions(insert = false, force = true)
public class EntidadeCorrecaoIndice implements EloEntity<EntidadeCorrecaoIndiceId>, Serializable {

	@EmbeddedId
	private EntidadeCorrecaoIndiceId id;
	private Boolean emAberto;
	private Boolean dividaAtiva;
	private Boolean emJuizo;

	/**
	 * The join columns reuse the key columns and are not updatable, so the link always follows the
	 * id. JsonIgnore keeps the lazy association out of JSON output.
	 */
	@MapsId("entidade,exercicio,sequencia")
	@MetaModelIgnore
	@JsonIgnore
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumns({
			@JoinColumn(name = "entidade", referencedColumnName = "entidade", updatable = false),
			@JoinColumn(name = "exercicio", referencedColumnName = "exercicio", updatable = false),
			@JoinColumn(name = "sequencia", referencedColumnName = "sequencia", updatable = false)
	})
	private EntidadeCorrecao entidadeCorrecao;

	@Override
	public EntidadeCorrecaoIndiceId getId() {
		return this.id;
	}

	@Override
	public void setId(EntidadeCorrecaoIndiceId id) {
		this.id = id;		
	}

	/**
	 * True only when the situation matches a case and that case's flag is true. For example,
	 * DIVIDA_ATIVA with dividaAtiva true gives true, and JUIZO with emJuizo false gives false.
	 * Null or any other situation gives false. The matched flag must be non-null, since it is
	 * unboxed.
	 */
	public Boolean incideNaSituacao(SituacaoLegal situacaoLegal) {
		return (SituacaoLegal.NO_EXERCICIO.equals(situacaoLegal) && emAberto) ||
			(SituacaoLegal.DIVIDA_ATIVA.equals(situacaoLegal) && dividaAtiva) ||
			(SituacaoLegal.JUIZO.equals(situacaoLegal) && emJuizo);
	}
}
