/*
 * Holds summed collection amounts, which the summary record's constructor reads field by field.
 * Lombok's all-fields constructor takes them in declared order, with net second, unlike the
 * summary's field order.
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
public class ArrecadacaoPorDadosCadastraisTotaisDTO implements DatasetRecord {
    private BigDecimal valorOriginal;
    private BigDecimal valorLiquido;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDesconto;
}
