/*
 * Embeddable composite key for AtoLegacy that pairs the entidade and idato columns. Lombok equals
 * and hashCode cover both fields, as a key value needs.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public class AtoLegacyId implements Serializable {

	@Column(name = "entidade")
	private Long entidade;

	@Column(name = "idato")
	private Long idAto;

}
