/*
 * Holds one detail record as a mutable bean whose getters, setters, equals, hashCode and toString
 * are generated by Lombok.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * With no all-arguments constructor, instances start empty and are filled through setters; any
 * field left unset stays null.
 */
@Data
@NoArgsConstructor
public class DetalheEstornoDTO implements DetalheRegistroSimAm {

	/**
	 * Unlike the other detail DTO, origin is a plain String here, so no enum limits which values
	 * it can hold.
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
	private Long exercicioPagamento;
	private Long pagamento;
	private Long exercicioCredito;
	private Long credito;
	private Long idParcelamento;
	private Long idReajuste;
	private Long idRetencaoContabil;
	private Long idCancelamento;
	private Long entidade;
	private Long exercicioCancelamento;
	private BigDecimal valor;
	
}
