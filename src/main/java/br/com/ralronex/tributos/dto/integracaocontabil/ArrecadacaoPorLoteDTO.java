/*
 * Holds one collection batch's account, agreement and amount figures, and derives a consolidated
 * value that is checked against the value reported by the return file.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class ArrecadacaoPorLoteDTO {

    private Long entidade;
    private Long exercicio;
    private Long lote;
    private LocalDate dataMovimento;
    private Long contaBancaria;
    private String descricaoConta;
    private Long convenio;
    private String descricaoConvenio;
    private Long idBaixaSanepar;
    private BigDecimal valorArquivo;
    private BigDecimal valorPagamento;
    private BigDecimal valorCredito;
    private BigDecimal valorEstornado;
    private BigDecimal valorReabilitado;
    private TipoLote tipoLote;

    /**
     * Payment minus reversed plus reinstated: 100 paid, 10 reversed and 5 reinstated give 95; all
     * three fields must be non-null.
     */
    public BigDecimal getValorConsolidado() {
        return valorPagamento
               .subtract(valorEstornado)
               .add(valorReabilitado);
    }

    /**
     * MANUAL batches always report no difference; compareTo ignores scale, so 95.0 and 95.00
     * match.
     */
    public Boolean getPossuiDiferenca() {
        if (TipoLote.MANUAL.equals(tipoLote)) {
            return Boolean.FALSE;
        }
        return valorArquivo.compareTo(getValorConsolidado()) != 0;
    }

}
