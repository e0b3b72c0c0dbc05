/*
 * JPA entity for table obraintervencao, identified by the composite ObraIntervencaoId and holding
 * a name and a BigDecimal total value.
 */
package br.com.ralronex.tributos.domain.contribuicaomelhoria;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.contribuicaomelhoria.id.ObraIntervencaoId;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "obraintervencao")
public class ObraIntervencao implements EloEntity<ObraIntervencaoId>, Serializable {
	
	@EmbeddedId
	private ObraIntervencaoId id;
	
	private String nome;
	
	private BigDecimal valorTotal;
	
}
