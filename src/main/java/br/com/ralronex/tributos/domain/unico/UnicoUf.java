/*
 * Read-only JPA mapping of table unidadefederacao in schema unico with just id and sigla.
 * UnicoCidade reaches it through a lazy many-to-one, and equality uses id only.
 */
package br.com.ralronex.tributos.domain.unico;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "unicoUnidadeFederacao")
@Table(schema = "unico", name = "unidadefederacao")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class UnicoUf implements EloEntity<Long> {
	
	@Id
	private Long id;
	private String sigla;
}
