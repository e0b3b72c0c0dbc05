/*
 * Holds the detail of one credit return as a DetalheRegistroSimAm: its id, exercicio fields,
 * cadastro and pagamento references, and the amount.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DescricaoRegistroDevolucaoDTO implements DetalheRegistroSimAm {

	private Long idDevolucaoCredito;

	private Long exercicio;

	private Long tipoCadastro;

	private Long cadastroGeral;

	private Long pagamento;

	private Long exercicioPagamento;

	private BigDecimal valor;
}
