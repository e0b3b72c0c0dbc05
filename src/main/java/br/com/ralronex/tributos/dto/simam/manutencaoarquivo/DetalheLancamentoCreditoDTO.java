/*
 * Mutable holder for one SIM-AM detail record; Lombok generates accessors, toString, field-wise
 * equals/hashCode, and both no-argument and all-argument constructors.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DetalheLancamentoCreditoDTO implements DetalheRegistroSimAm {

	/**
	 * The all-argument constructor takes its parameters in this field order, so reordering fields
	 * reorders them.
	 */
	private String origem;
	private Long idDebito;
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long guiaRecolhimento;
	private Long subdivida;
	private Long parcela;
	private String receita;
	private Long idDevolucaoCredito;
	private Long idRetencaoContabil;
	private BigDecimal valor;
}
