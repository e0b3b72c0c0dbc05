/*
 * Holds one DetalheRegistroSimAm detail record of six Long fields and one BigDecimal, with
 * Lombok-generated members.
 */
package br.com.ralronex.tributos.dto.simam.manutencaoarquivo;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DetalheDeducaoCreditoIsencaoDTO implements DetalheRegistroSimAm {

	/**
	 * Boxed Long fields start as null, not zero, after the no-argument constructor.
	 */
	private Long exercicio;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long guiaRecolhimento;
	private Long subdivida;
	private BigDecimal valorIsencao;
	private Long idDebito;

}
