/*
 * JPA entity for table TRIBWEBISSTRIBUTOORIGEM that pairs a tributo and an origem, each with its
 * own description, plus a guiaRecolhimento value; Lombok generates only getters and setters here.
 */
package br.com.ralronex.tributos.domain.webiss;

import br.com.ralronex.core.annotation.EloSequence;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Table(name = "TRIBWEBISSTRIBUTOORIGEM")
@Entity
public class WebIssTributoOrigem {

	@Id
	@EloSequence(sequenceName = "S05WEBISSTRIBUTOORIGEM")
	private Long id;
	
	private Long tributo;
	
	private String descricaoTributo;
	
	private Long origem;
	
	private String descricaoOrigem;
	
	private Long guiaRecolhimento;
	
}
