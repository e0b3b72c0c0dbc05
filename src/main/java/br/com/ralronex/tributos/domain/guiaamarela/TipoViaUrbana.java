/*
 * Maps TRIBZONATIPOVIAURBANA, a lookup of urban via types that QuadraLograd references through the
 * tiviid column.
 */
package br.com.ralronex.tributos.domain.guiaamarela;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "TRIBZONATIPOVIAURBANA")
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@NoArgsConstructor
public class TipoViaUrbana implements EloEntity<Long>, Serializable {
	
	/**
	 * There is no generator annotation, so the id must be assigned before persisting; it is also
	 * the only field used by equals, hashCode and toString.
	 */
	@Id
	@Column(name = "tiviid")
	@EqualsAndHashCode.Include
	@ToString.Include
	private Long id;
	
	@Length(max = 60)
	@Column(name = "tivitipovia")
	private String tipoVia;

}
