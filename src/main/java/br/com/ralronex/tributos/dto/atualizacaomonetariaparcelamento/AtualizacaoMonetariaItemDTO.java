/*
 * Describes one debt item for monetary updating and reports how far its updated value has moved
 * from the original as a ratio.
 */
package br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento;

import java.math.BigDecimal;
import java.math.RoundingMode;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtualizacaoMonetariaItemDTO {

    private Long idDebito;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subdivida;
    private Long minParcela;
    private String receita;
    /**
     * These zero defaults apply only to the no-arguments constructor; the all-arguments
     * constructor assigns whatever values it is given.
     */
    private BigDecimal valorAtualizacao = BigDecimal.ZERO;
    private BigDecimal valorOriginal = BigDecimal.ZERO;
    private BigDecimal valor = BigDecimal.ZERO;

    /**
     * Returns guiaRecolhimento under another name; it has no field of its own.
     */
    public Long getDivida() {
        return guiaRecolhimento;
    }

    public String getTributo() {
        return getReceita();
    }

    /**
     * Ratio between the updated and the original value; one when the original value is not positive.
     */
    public BigDecimal getDiferenca() {
        // For example, valorAtualizacao 150 and valorOriginal 100 give 1.5000, and 1 over 3 gives
        // 0.3333 (HALF_EVEN rounding at scale 4); an original of zero returns ONE, which avoids
        // dividing by zero.
        return valorOriginal.compareTo(BigDecimal.ZERO) <=
                        0 ? BigDecimal.ONE : valorAtualizacao
                .divide(valorOriginal, 4, RoundingMode.HALF_EVEN);
    }

}
