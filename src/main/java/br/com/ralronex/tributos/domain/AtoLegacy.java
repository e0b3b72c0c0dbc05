/*
 * Read-only Hibernate entity built from a subselect over chosen cgato columns and keyed by
 * entidade plus idato rather than idkey. @Synchronize makes Hibernate flush pending cgato changes
 * before querying it. Jackson skips the proxy properties that lazy loading adds.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.validation.constraints.Positive;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;
import org.hibernate.annotations.Synchronize;
import org.hibernate.validator.constraints.Length;

@Entity
@Immutable
@Subselect("select entidade, idato, numeroato, anoato, esfera, descricao, dataato, datainiciovigencia, datafimvigencia, tipoato, modulo from cgato")
@Synchronize("cgato")
@Getter
@Setter
@ToString
@EqualsAndHashCode(of = "id")
@JsonIgnoreProperties({"hibernateLazyInitializer", "handler"})
public class AtoLegacy implements Serializable {

	@EmbeddedId
	private AtoLegacyId id;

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

	// Kept as the raw tipoato value, not as a TipoAto association.
	@Column(name = "tipoato")
	private Long tipoAtoId;

	@Column(name = "modulo")
	private String modulo;

}
