/*
 * JPA entity for the CGATO table, keyed by a generated Long id. It links each act to a required
 * Entidade, a TipoAto and a TipoEscopoLei, and holds its number, year, sphere, description and
 * validity dates. Lombok generates the accessors, and equality and hash use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Setter
@Getter
@ToString
@EqualsAndHashCode(of = {"id"})
@Entity
@Table(name = "CGATO")
public class Ato implements EloEntity<Long>, Serializable {

	@Id
	@Column(name = "idkey")
	@EloSequence
	private Long id;

	// Loaded lazily, and JSON output of the entity leaves out its brasao property.
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "entidade")
	@NotNull
	@JsonIgnoreProperties("brasao")
	private Entidade entidade;

	@EloSequence
	private Long idAto;

	@ManyToOne
	@JoinColumn
	private TipoAto tipoAto;

	@Positive
	private Long numeroAto;

	@Positive
	private Long anoAto;

	@Length(max = 1)
	private String esfera;

	@Length(max = 100)
	private String descricao;

	private LocalDate dataAto;

	private LocalDate dataInicioVigencia;

	private LocalDate dataFimVigencia;

	private String modulo;

	private Long idTce;

	private Long idTipoEscopoLei;

	// Insert and update are off for this join, so setting this object never changes the stored
	// column; Hibernate only reads the relation.
	@ManyToOne
	@JoinColumn(name = "idtipoescopolei", updatable = false, insertable = false)
	private TipoEscopoLei tipoEscopoLei;

}
