/*
 * Holds one detail record as a mutable bean; Lombok generates its getters, setters, equals,
 * hashCode, toString, and both a no-argument and an all-arguments constructor.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import br.com.ralronex.tributos.enums.TipoDescontoConcedidoEnum;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DetalheDeducaoDescontosConcedidosDTO implements DetalheRegistroSimAm {

	/**
	 * Field order here fixes the parameter order of the generated all-arguments constructor, so
	 * reordering or inserting fields changes the meaning of every call to it.
	 */
	private TipoDescontoConcedidoEnum origem;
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
	private BigDecimal valor;
	
}
