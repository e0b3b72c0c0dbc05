/*
 * Audited JPA entity that stores one depth value of a property together with its sequence number.
 * merge overwrites the stored depth from an edited instance. copy builds a new instance whose id
 * is left null.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.validation.constraints.Min;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

import org.hibernate.envers.AuditTable;
import org.hibernate.envers.Audited;
import org.springframework.beans.BeanUtils;

@Entity
@Table(name = "TRIBIMOBILIARIOPROFUNDIDADE")
@Audited
@AuditTable("TRIBIMOBPROFUNDIDADE_AUD")
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Data
public class CadastroImobiliarioProfundidade implements EloEntity<Long> {

	@Id
	@EloSequence(sequenceName = "S_TRIBIMOBILIARIOPROFUNDIDADE_", applyOnMerge = true)
	@Column(name = "idkey")
	@Caption("Código")
	private Long id;

	@Caption("Sequência")
	private Long sequencia;

	/**
	 * Bean Validation accepts zero or any larger value and skips null. New instances start at
	 * zero.
	 */
	@Min(value = 0, message = "O valor do campo profundidade, deve ser maior que 0.")
	@Caption("Profundidade")
	private BigDecimal profundidade = BigDecimal.ZERO;

	/**
	 * Only profundidade is taken, so id and sequencia keep their current values.
	 */
	public void merge(CadastroImobiliarioProfundidade novaProfundidade) {
		this.profundidade = novaProfundidade.getProfundidade();
	}

	public CadastroImobiliarioProfundidade copy() {
		CadastroImobiliarioProfundidade profundidade = new CadastroImobiliarioProfundidade();

		// Every readable and writable property except id is copied. The result shares sequencia
		// and the same immutable BigDecimal, while its id stays null.
		BeanUtils.copyProperties(this, profundidade, "id");

		return profundidade;
	}

}
