/*
 * Read-only JPA mapping of table cidade in schema unico: @Immutable stops Hibernate from writing
 * changes back, and equals, hashCode and toString use only id.
 */
package br.com.ralronex.tributos.domain.unico;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "unicoCidade")
@Table(schema = "unico", name = "cidade")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class UnicoCidade implements EloEntity<Long> {
	
	@Id
	private Long id;
	private String descricao;

	/**
	 * Lazy, so the UnicoUf joined on column unidadefederacao is loaded only when first accessed.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "unidadefederacao")
	private UnicoUf uf;
}
