/*
 * One flat row of collection amounts per registration and tax, with taxpayer and tax names. Lombok
 * adds accessors plus an empty and an all-fields constructor, and the all-fields one takes its
 * arguments in field order.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ArrecadacaoPorDadosCadastraisRowDTO implements DatasetRecord {
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long idCadastroGeral;
    private String contribuinte;
    private String tributo;
    private BigDecimal valorOriginal;
    private BigDecimal valorLiquido;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDesconto;
}
