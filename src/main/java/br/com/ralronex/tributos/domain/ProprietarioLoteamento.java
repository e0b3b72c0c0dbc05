/*
 * JPA entity that records one owner (a Pessoa) of a Loteamento together with that owner's
 * percentage share. Hibernate assigns the UUID key on persist, and equality and hashing use only
 * that id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.GenericGenerator;

@Entity
@Getter
@Setter
@Table(name = "tribproprietarioloteamento")
@NoArgsConstructor
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ProprietarioLoteamento implements EloEntity<UUID> {
	@Id
	@EqualsAndHashCode.Include
	@ToString.Include
	@Column(columnDefinition = "uuid", updatable = false)
	@GeneratedValue(generator = "UUID")
	@GenericGenerator(name = "UUID", strategy = "org.hibernate.id.UUIDGenerator")
	private UUID id;

	/**
	 * Joins through the column proprietario to the Pessoa column named pessoa instead of the
	 * default key column.
	 */
	@ManyToOne
	@JoinColumn(name = "proprietario", referencedColumnName = "pessoa")
	@ToString.Include
	private Pessoa proprietario;

	@ManyToOne
	@ToString.Include
	@JoinColumn(name = "TRIBLOTEAMENTO_IDKEY")
	private Loteamento loteamento;

	/**
	 * Starts at zero, so a new share is never null before it is set.
	 */
	@ToString.Include
	private BigDecimal percentual = BigDecimal.ZERO;

}
