/*
 * Holds the amounts collected for one tributo as a dataset row. Each @Caption gives the column
 * heading, and every amount starts at zero so unset columns add cleanly into totals.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.fluent.dataset.DatasetRecord;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoPorTributoValoresDTO implements DatasetRecord {

	@Caption("Tributo")
	private String tributo;

	@Caption("Valor Principal")
	private BigDecimal valorPrincipal = BigDecimal.ZERO;

	@Caption("Valor Juros")
	private BigDecimal valorJuros = BigDecimal.ZERO;

	@Caption("Valor Multa")
	private BigDecimal valorMulta = BigDecimal.ZERO;

	@Caption("Valor Correção")
	private BigDecimal valorCorrecao = BigDecimal.ZERO;

	@Caption("Valor Desconto")
	private BigDecimal valorDesconto = BigDecimal.ZERO;

	@Caption("Valor Líquido")
	private BigDecimal valorLiquido = BigDecimal.ZERO;

	private boolean restituicao;

}
