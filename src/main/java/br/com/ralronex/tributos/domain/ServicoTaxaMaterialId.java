/*
 * Composite key of ServicoTaxaMaterial, made of year, entity and a sequence number, with @Data
 * providing the equals and hashCode that a key needs.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;

import java.io.Serializable;

import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Embeddable
@Data
public class ServicoTaxaMaterialId implements Serializable {
	private static final long serialVersionUID = 7338848239340013223L;
	@NotNull
	private Long exercicio;
	@NotNull
	private Long entidade;
	/**
	 * The sequence name embeds entidade and exercicio, so both must be set before a number is
	 * drawn.
	 */
	@NotNull
	@EloSequence(sequenceName = "s05servicotaxamaterial_#{entidade}_#{exercicio}")
	private Long servicoTaxaMaterial;
}
