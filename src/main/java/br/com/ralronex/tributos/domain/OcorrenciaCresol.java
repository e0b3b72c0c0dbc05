/*
 * JPA entity for one occurrence tied to a parcel, holding its value, occurrence code and
 * description, occurrence and credit dates, and reason. Columns use default names, and equals,
 * hashCode and toString cover every field.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Entidade OcorrenciaCresol.
 */
@Entity
@Table(name = "tribocorrenciacresol")
@Getter @Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class OcorrenciaCresol implements EloEntity<Long> {

	/**
	 * Assigned through EloSequence with its default settings.
	 */
	@Id
	@EloSequence
	private Long id;

	/**
	 * Holds the parcel as a plain id, with no JPA relation.
	 */
	private Long idParcela;

	private Long tipo;

	private BigDecimal valor;

	private Long codigoOcorrencia;

	private String descricaoOcorrencia;

	private LocalDate dtOcorrencia;

	private LocalDate dtCredito;

	private String motivo;

}
