/*
 * JPA entity for one expropriation entry. It holds the Entidade involved, the expropriation's id
 * as a plain number rather than a relation, its date and the user name, with the key drawn from a
 * database sequence.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.Entidade;

import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Entity
@Table(name = "TRIBIMOBILIARIODESAPROPRIACAO")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class CadastroImobiliarioDesapropriacao implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "S_TRIBIMOBILIARIODESAPROPRIACA", applyOnMerge = true)
	@Column(name = "idkey")
	private Long id;

	@ManyToOne
	private Entidade entidade;

	private Long idDesapropriacao;

	private LocalDate dataDesapropriacao;

	@Column(length = 250)
	private String usuario;

}
