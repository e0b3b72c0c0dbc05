/*
 * Holds one reversal-of-collection row under validation. isEstornoDeArrecadacaoDoPeriodoDeTrabalho
 * checks whether the row falls in the working month. It uses the row's nrAno and nrMes when both
 * are present, and otherwise falls back to the reversal date.
 */
package br.com.ralronex.tributos.dto.simam.validacaoimportacao;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One imported SIM-AM EstornoArrecadacaoCredito row under validation; the lookups come as flags from the
 * validation query.
 */
@Data
@NoArgsConstructor
public class EstornoArrecadacaoCreditoValidacao {

    private Long idTceArrTipoCreditoEst;
    private Long nrEstorno;
    private Long nrAnoEstorno;
    private Long nrArrecadacao;
    private Long nrAnoArrecadacao;
    private Long nrMes;
    private Long nrAno;
    private LocalDate dtEstorno;
    private BigDecimal vlEstorno;

    private boolean duplicado;
    private boolean sequencial;
    private boolean arrecadacaoValida;
    private boolean estornoUnico;

    /**
     * True when the reversal belongs to the working month.
     */
    public boolean isEstornoDeArrecadacaoDoPeriodoDeTrabalho(LocalDate dataTrabalho) {
        // Without a working date there is no period to compare against, so the row is treated as
        // outside it.
        if (Objects.isNull(dataTrabalho)) {
            return false;
        }
        // Both fields must be present; if only one is set, the check falls through to dtEstorno.
        // For example, nrAno Y with nrMes 3, checked against a working date in month 4 of year Y,
        // gives false.
        if (Objects.nonNull(nrAno) && Objects.nonNull(nrMes)) {
            return nrAno == dataTrabalho.getYear() && nrMes == dataTrabalho.getMonthValue();
        }
        return Objects.nonNull(dtEstorno) && dtEstorno.getYear() == dataTrabalho.getYear()
                && dtEstorno.getMonthValue() == dataTrabalho.getMonthValue();
    }

}
