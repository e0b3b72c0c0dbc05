/*
 * JPA entity holding one year's square-meter value for a frontage record, owned by that record's
 * exercicios list. merge takes only the year and value from another row, leaving id and parent
 * alone. copy clones every property except id and keeps the old parent, which the parent's own
 * copy then replaces.
 */
package br.com.ralronex.tributos.domain.imobiliario;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.beans.BeanUtils;

@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "testadagenericaexercicio")
public class CadastroImobiliarioTestadaGenericaExercicio implements EloEntity<Long> {

	@Id
	@Column(name = "id")
	@EloSequence(applyOnMerge = true, sequenceName = "S_TESTADAGENERICA_EXERCICIO")
	private Long id;

	/**
	 * Hidden from JSON to break the parent-to-children-to-parent cycle. insertable and updatable
	 * are false because the parent's join column on its list writes this foreign key.
	 */
	@JsonIgnore
	@MetaModelIgnore
	@ManyToOne
	@JoinColumn(name = "testadagenerica_idkey", referencedColumnName = "idkey",
			insertable = false,
			updatable = false)
	private CadastroImobiliarioTestadaGenerica testadaGenerica;

	@Caption("Exercício")
	private Long exercicio;

	@Caption("Valor do metro quadrado")
	private BigDecimal valorM2 = BigDecimal.ZERO;

	/**
	 * Called through the parent's mergeExercicios for matched rows, so only the year and value
	 * change.
	 */
	public void merge(final CadastroImobiliarioTestadaGenericaExercicio testadaGenericaExercicio) {
		exercicio = testadaGenericaExercicio.getExercicio();
		valorM2 = testadaGenericaExercicio.getValorM2();
	}

	public CadastroImobiliarioTestadaGenericaExercicio copy() {
		final CadastroImobiliarioTestadaGenericaExercicio testadaGenericaExercicio = new CadastroImobiliarioTestadaGenericaExercicio();
		// The copied testadaGenerica still points at the original parent until addExercicio on the
		// new parent overwrites it.
		BeanUtils.copyProperties(this, testadaGenericaExercicio, "id");
		return testadaGenericaExercicio;
	}

}
