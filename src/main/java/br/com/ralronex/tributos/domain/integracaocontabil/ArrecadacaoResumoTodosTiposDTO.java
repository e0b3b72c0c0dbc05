/*
 * A serializable row with one type's collection amounts, each field labelled through a Caption
 * annotation.
 */
package br.com.ralronex.tributos.domain.integracaocontabil;

import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoResumoTodosTiposDTO implements Serializable {

    @Caption("Tipo")
    private String tipo;

    /**
     * Every amount starts at BigDecimal.ZERO, so a row that never has an amount set shows zero
     * rather than null.
     */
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

    @Caption("Valor Total")
    private BigDecimal valorTotal = BigDecimal.ZERO;
}
