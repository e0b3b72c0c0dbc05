/*
 * Holds a daily total of tributo and deducao amounts as BigDecimal values.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TotalizadorDiarioArrecadacaoDTO {
    private BigDecimal valorTributo;
    private BigDecimal valorDeducao;
}
