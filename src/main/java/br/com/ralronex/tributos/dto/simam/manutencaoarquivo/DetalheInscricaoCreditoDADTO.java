/*
 * Mutable holder for one SIM-AM detail record; Lombok generates getters, setters, toString, and
 * equals/hashCode over every field, so instances with equal values compare equal.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DetalheInscricaoCreditoDADTO implements DetalheRegistroSimAm {

	private Long idDebito;
	private BigDecimal valor;
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long guiaRecolhimento;
	private Long subdivida;
	private Long parcela;
	private String receita;
}
