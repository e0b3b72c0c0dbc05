/*
 * Sums the special fine rates owed for late payment. Each rule whose validity window contains the
 * due date contributes its rate times the elapsed days, months or years. Elapsed time runs from
 * the due date to the payment date or the rule's end date, whichever is earlier, and each rule's
 * result is capped at its own ceiling. Day counting goes to DiaUtilService with the holidays and
 * fine type. Month and year counting goes to DateUtils.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.multa;

import br.com.ralronex.tributos.domain.EntidadeCorrecaoMultaEspecial;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.MultaDiasCorrecao;
import br.com.ralronex.tributos.domain.PeriodoMultaEspecial;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.acrescimo.exception.InvalidPeriodoMultaEspecialException;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class CalculoMultaEspecialService {

    private final DiaUtilService diaUtilService;

    private static final Logger LOG = LoggerFactory.getLogger(CalculoMultaEspecialService.class);

    public CalculoMultaEspecialService(final DiaUtilService diaUtilService) {
        this.diaUtilService = diaUtilService;
    }

    /**
     * Both ends of the window are inclusive, and an empty list sums to zero. A rule with a null
     * period passes the filter and makes getAliquota throw InvalidPeriodoMultaEspecialException.
     */
    public BigDecimal calculaValorMultaEspecial(final List<EntidadeCorrecaoMultaEspecial> multas,
                                                final LocalDate dataVencimento,
                                                final LocalDate dataPagamento,
                                                final MultaDiasCorrecao tipoMulta,
                                                final List<Feriado> feriados) {
        // Soma as multas especiais vigentes no vencimento, exceto as de período NENHUM
        return multas
                .stream()
                .filter(multa -> !PeriodoMultaEspecial.NENHUM.equals(multa.getPeriodo())
                        && dataVencimento.compareTo(multa.getId().getDataInicial()) >= 0
                        && dataVencimento.compareTo(multa.getId().getDataFinal()) <= 0)
                .map(multa -> getAliquota(multa, dataVencimento, dataPagamento, tipoMulta, feriados))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }


    private BigDecimal getAliquota(final EntidadeCorrecaoMultaEspecial multaEspecial,
                                   final LocalDate dataVencimento,
                                   final LocalDate dataPagamento,
                                   final MultaDiasCorrecao tipoMulta,
                                   final List<Feriado> feriados) {
        // Time stops accruing when the rule expires. For example, a rule ending on 31 March and a
        // payment on 15 April count only up to 31 March.
        final LocalDate dataLimite = multaEspecial.getId().getDataFinal().isBefore(dataPagamento) ? multaEspecial.getId().getDataFinal() : dataPagamento;
        // Checked before the switch in getDiferencaEntreDatas, because switching on a null enum
        // would throw NullPointerException instead of this domain exception.
        if (Objects.isNull(multaEspecial.getPeriodo())) {
            LOG.error("Periodo da multa especial {} está nulo.",multaEspecial);
            throw new InvalidPeriodoMultaEspecialException("O período de cálculo da multa é obrigatório.");
        }
        final Long quantidadeDiferenca = getDiferencaEntreDatas(multaEspecial.getPeriodo(), dataVencimento, dataLimite, tipoMulta, feriados);
        // The count times the rate, capped by percentualLimite. With a 0.33 rate and a limit of
        // 20, 10 days give 3.30, while 100 days give 33, which is cut to 20.
        return BigDecimal.valueOf(quantidadeDiferenca)
                .multiply(multaEspecial.getPercentual())
                .min(multaEspecial.getPercentualLimite());

    }

    /**
     * Maps the rule's period to a count of elapsed units. NENHUM, already filtered out by the
     * caller, and any other period fall to the default and count as zero.
     */
    private Long getDiferencaEntreDatas(final PeriodoMultaEspecial periodo, final LocalDate dataVencimento, final LocalDate dataLimite, final MultaDiasCorrecao tipoMulta, final List<Feriado> feriados) {
        switch (periodo) {
            case DIARIO:
                return diaUtilService.countDiasAtraso(dataVencimento, dataLimite, tipoMulta, feriados);
            case MENSAL:
                return DateUtils.monthsBetweenDelphi(dataVencimento, dataLimite);
            case ANUAL:
                return DateUtils.yearsBetweenDelphi(dataVencimento, dataLimite);
            default:
                return 0L;
        }
    }

}
