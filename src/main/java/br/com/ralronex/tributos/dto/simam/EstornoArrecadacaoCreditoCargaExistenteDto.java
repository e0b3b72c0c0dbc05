/*
 * Mutable reversal record with Lombok @Data accessors, an amount that defaults to zero and a text
 * key.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class EstornoArrecadacaoCreditoCargaExistenteDto {

    private Long idTceArrTipoCreditoEst;
    private Long nrAnoArrecadacao;
    private Long nrArrecadacao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrMes;
    private Long nrAno;
    private LocalDate dtEstorno;
    private BigDecimal valor = BigDecimal.ZERO;

    public EstornoArrecadacaoCreditoCargaExistenteDto() { }

    /**
     * The key uses only nrArrecadacao, nrAnoArrecadacao and dtEstorno, so rows that differ only in
     * credit, debt or month share a key; a null dtEstorno throws NullPointerException.
     */
    public String getChave() {
        return String.format("%d-%d-%s",
                this.nrArrecadacao,
                this.nrAnoArrecadacao,
                this.dtEstorno.toString());
    }
}
