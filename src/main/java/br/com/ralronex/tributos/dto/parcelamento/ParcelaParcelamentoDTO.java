/*
 * Holds one installment of a tax installment plan: due date, principal, interest, fine, correction
 * and discount amounts, plus a per-revenue breakdown. Monetary setters round to a fixed scale, and
 * getValorTotal combines those amounts.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.util.CalculoValoresConstants;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ParcelaParcelamentoDTO {

    private Long idDebito;

    private Long parcela;

    private LocalDate dataVencimento;

    /**
     * Starts as ZERO with scale 0, so an amount never set still counts as zero in getValorTotal.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorJuros = BigDecimal.ZERO;

    private BigDecimal valorMulta = BigDecimal.ZERO;

    private BigDecimal valorCorrecao = BigDecimal.ZERO;

    private BigDecimal valorDesconto = BigDecimal.ZERO;

    private BigDecimal valorAVista = BigDecimal.ZERO;

    private String situacao;

    private Integer exercicio;

    private Integer divida;

    private Integer subDivida;
    
    private List<ParcelamentoTributoDTO> parcelaReceita = new ArrayList<>();
    
    @JsonIgnore
    private BigDecimal valorDescontoParcelamento = BigDecimal.ZERO;

    @JsonIgnore
    private BigDecimal valorDescontoJurosParcelamento = BigDecimal.ZERO;

    @JsonIgnore
    private BigDecimal valorDescontoMultaParcelamento = BigDecimal.ZERO;

    @JsonIgnore
    private BigDecimal valorDescontoJurosFinanciamentoParcelamento = BigDecimal.ZERO;

    public void setValor(BigDecimal valor) {
        // Uses banker's rounding; at 2 places, 10.125 becomes 10.12 and 10.135 becomes 10.14. A
        // null argument throws NullPointerException.
        this.valor = valor.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    public void setValorJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    public void setValorMulta(BigDecimal valorMulta) {
        this.valorMulta = valorMulta.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    public void setValorCorrecao(BigDecimal valorCorrecao) {
        this.valorCorrecao = valorCorrecao.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    public void setValorAVista(BigDecimal valorAVista) {
        this.valorAVista = valorAVista.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    /**
     * For example, 100.00 + 2.00 + 1.50 + 0.50 − 4.00 = 100.00; valorAVista and the ignored
     * discount fields are left out of the sum.
     */
    public BigDecimal getValorTotal() {
        return valor.add(valorJuros).add(valorMulta).add(valorCorrecao).subtract(valorDesconto);
    }
}
