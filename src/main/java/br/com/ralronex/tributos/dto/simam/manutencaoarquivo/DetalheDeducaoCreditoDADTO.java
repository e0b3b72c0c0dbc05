/*
 * Holds one DetalheRegistroSimAm detail record: a String, thirteen Long fields and a BigDecimal
 * amount, with Lombok-generated accessors and constructors.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DetalheDeducaoCreditoDADTO implements DetalheRegistroSimAm {

	/**
	 * The all-arguments constructor takes values in this declaration order, so reordering fields
	 * silently changes positional calls.
	 */
	private String origem;
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long guiaRecolhimento;
	private Long subdivida;
	private Long parcela;
	private Long exercicioPagamento;
	private Long pagamento;
	private Long exercicioCredito;
	private Long credito;
	private Long idParcelamento;
	private Long idCancelamento;
	private Long exercicioCancelamento;
	/**
	 * The generated equals uses BigDecimal.equals, so amounts 1.0 and 1.00 make records unequal.
	 */
	private BigDecimal valor;

}
