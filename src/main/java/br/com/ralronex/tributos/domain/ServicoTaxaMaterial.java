/*
 * JPA entity for TRIBSERVICOTAXAMATERIAL, keyed by the composite ServicoTaxaMaterialId, holding a
 * quantity, value and description with links to a Tributo and a TipoRequerimento. Lombok @Data
 * supplies accessors plus equals, hashCode and toString over all fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;
import org.hibernate.validator.constraints.Length;

@Data
@Entity
@Table(name = "TRIBSERVICOTAXAMATERIAL")
@NoArgsConstructor
public class ServicoTaxaMaterial implements Serializable, EloEntity<ServicoTaxaMaterialId> {
	private static final long serialVersionUID = 6507760808602911423L;

	@EmbeddedId
	private ServicoTaxaMaterialId id;

	private Long quantidade;

	@NotNull(message = "Valor não pode ser nulo.")
	private BigDecimal valor;

	/**
	 * entidade and exercicio join through read-only formulas, so they come from the key columns
	 * and are not written twice, and only receita is a writable join column. Both associations are
	 * lazy, so reading them after the session closes fails.
	 */
	@NotNull(message = "Tributo não pode ser nulo.")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumnsOrFormulas(value = { @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
			@JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
			@JoinColumnOrFormula(column = @JoinColumn(name = "receita", referencedColumnName = "receita")) })
	private Tributo tributo;

	/**
	 * Bean Validation checks non-null and a maximum of 60 characters, separate from any column
	 * definition.
	 */
	@NotNull(message = "Descrição não pode ser nula.")
	@Length(max = 60, message = "Tamanho máximo é 60")
	private String descricao;

	@NotNull(message = "Tipo requerimento não pode ser nulo.")
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "tipoRequerimento")
	private TipoRequerimento tipoRequerimento;

}
