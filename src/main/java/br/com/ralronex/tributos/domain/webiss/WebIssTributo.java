/*
 * JPA entity mapped to table TRIBWEBISSTRIBUTO that stores a tributo code, its description and a
 * guiaRecolhimento value, with Lombok generating accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Table(name = "TRIBWEBISSTRIBUTO")
@Entity
@Data
public class WebIssTributo {

	@Id
	@EloSequence(sequenceName = "S05WEBISSTRIBUTO")
	private Long id;
	
	private Long tributo;
	
	private String descricao;
	
	private Long guiaRecolhimento;
	
}
