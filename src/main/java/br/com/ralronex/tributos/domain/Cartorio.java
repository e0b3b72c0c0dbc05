/*
 * Entity for table CARTORIO with a sequence-generated id. Equality is limited to id, which
 * overrides the all-field equality @Data would otherwise generate.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.cartorio.TipoCartorio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.validator.constraints.Length;

@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "CARTORIO")
public class Cartorio implements EloEntity<Long>, Serializable {

	@Id
	@EloSequence(sequenceName = "S05IDCARTORIO")
	@Column(name = "idCartorio")
	private Long id;
	
	/**
	 * Stored in column cartorio, separate from the generated key idCartorio.
	 */
	@Column(name = "cartorio")
	private Long numeroCartorio;
	
	private TipoCartorio tipoCartorio;
	
	@Length(max = 60)
	private String descricao;
	
	@Column(name = "cns")
	@Length(max = 10)
	private String cns;
}
