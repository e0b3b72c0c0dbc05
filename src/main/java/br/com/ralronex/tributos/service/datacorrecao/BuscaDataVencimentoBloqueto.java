/*
 * Computes the due date of a bloqueto from its emission date, the instalment due date and,
 * optionally, a correction cut-off date. Callers fill the inputs through the Lombok setters and
 * then call findDate. It takes a base date: the emission date in correction mode, with
 * defineProximaCorrecao first deriving the cut-off through
 * CalculoDataCorrecaoDataLimiteVencimentoBloquetoParcelado, or else dataAtual plus
 * numeroDiasDataVencimento. It then compares that base with the instalment date and trims the
 * result with checkByDataCorrecao. dataCorrecao and dataVencimentoBloqueto are overwritten by each
 * call and feed the next findDate call on the same instance.
 */
package br.com.ralronex.tributos.service.datacorrecao;

import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Setter
public class BuscaDataVencimentoBloqueto {

    private LocalDate dataEmissaoBloqueto;
    private LocalDate dataVencimentoParcela;
    private LocalDate dataPrimeiraParcela;
    private LocalDate dataLancamentoDebito;
    private Boolean parcelado = Boolean.FALSE;
    private Boolean reparcelado = Boolean.FALSE;
    /**
     * Read only outside correction mode, and then it must be non-null because plusDays unboxes it.
     */
    private Long numeroDiasDataVencimento;

    private LocalDate dataAtual;
    private LocalDate dataVencimentoBloqueto;

    private Boolean salarioMinimo = Boolean.FALSE;
    private Boolean calculaDataVencimentoCorrecao = Boolean.FALSE;
    private LocalDate dataCorrecao;

    private DiaUtilService diaUtilService;
    
    private Boolean geraBoletoEmDiasUteis = Boolean.FALSE;

    /**
     * Set only in defineProximaCorrecao and never reset to FALSE, so it stays TRUE for later calls
     * on the same instance.
     */
    @Setter(AccessLevel.NONE)
    private Boolean correcaoPorVencimento = Boolean.FALSE;

    @Setter(AccessLevel.NONE)
    private LocalDate dataProximaCorrecao;

    /**
     * When salarioMinimo is TRUE there is no cut-off. Otherwise the parcelled calculator gives the
     * date. If that is null, a first instalment earlier than emission in the same month number
     * (years not compared) makes the instalment day in the emission month the cut-off.
     */
    private void defineProximaCorrecao() {
        if (Boolean.TRUE.equals(salarioMinimo)) {
            dataProximaCorrecao = null;
        } else {
            CalculoDataCorrecaoDataLimiteVencimentoBloquetoParcelado calculoDataCorrecao =
                    new CalculoDataCorrecaoDataLimiteVencimentoBloquetoParcelado(
                            Boolean.TRUE.equals(parcelado) || Boolean.TRUE.equals(reparcelado), dataLancamentoDebito,
                            dataPrimeiraParcela, dataVencimentoParcela, dataAtual);
            dataProximaCorrecao = calculoDataCorrecao.calculaData();
            if (Objects.isNull(dataProximaCorrecao) &&
                dataPrimeiraParcela.getMonthValue() == dataEmissaoBloqueto.getMonthValue() &&
                    dataPrimeiraParcela.isBefore(dataEmissaoBloqueto)) {
                correcaoPorVencimento = Boolean.TRUE;
                int dia;
                // Clamps the day to the emission month's length: a first instalment on 2024-02-29
                // with emission on 2025-02-10 gives 2025-02-28.
                if (DateUtils.isValidDate(dataEmissaoBloqueto.getYear(), dataEmissaoBloqueto.getMonthValue(),
                        dataPrimeiraParcela.getDayOfMonth())) {
                    dia = dataPrimeiraParcela.getDayOfMonth();
                } else {
                    dia = LocalDate.of(dataEmissaoBloqueto.getYear(), dataEmissaoBloqueto.getMonthValue(), 1)
                            .lengthOfMonth();
                }
                dataProximaCorrecao = LocalDate.of(dataEmissaoBloqueto.getYear(), dataEmissaoBloqueto.getMonthValue(),
                        dia);
            }
            // A cut-off before emission is replaced by the caller's dataCorrecao, possibly null.
            // Otherwise menorData of the two is kept, and the result is written back to
            // dataCorrecao.
            if (Objects.nonNull(dataProximaCorrecao) && dataProximaCorrecao.isBefore(dataEmissaoBloqueto)) {
                dataProximaCorrecao = Objects.nonNull(dataCorrecao) ? dataCorrecao : null;
            } else if (Objects.nonNull(dataProximaCorrecao) && Objects.nonNull(dataCorrecao)) {
                dataProximaCorrecao = DateUtils.menorData(dataCorrecao, dataProximaCorrecao);
            }
            dataCorrecao = dataProximaCorrecao;
        }
    }

    /**
     * For example, 2024-03-10 plus 5 days is 2024-03-15, but with emission on 2024-03-20 the
     * result is 2024-03-20.
     */
    private LocalDate getDataBloqueto(final LocalDate dataEmissaoBloqueto, final Long numeroDiasDataVencimento,
            final LocalDate dataAtualCalculo) {
        LocalDate retorno = dataAtualCalculo.plusDays(numeroDiasDataVencimento);

        if (retorno.isBefore(dataEmissaoBloqueto)) {
            retorno = dataEmissaoBloqueto;
        }
        return retorno;
    }

    private LocalDate buscaDataVencimentoParcela() {
        LocalDate retorno = dataVencimentoParcela;

        // diaUtil is called before the flag is tested, so diaUtilService must be set even when
        // geraBoletoEmDiasUteis is FALSE.
        if (Boolean.FALSE.equals(diaUtilService.diaUtil(retorno)) && Boolean.TRUE.equals(geraBoletoEmDiasUteis)) {
            retorno = diaUtilService.diaUtilProximo(retorno);
        }
        return checkByDataCorrecao(retorno);
    }

    private Boolean possuiDiaUtilAteFimDoMes(LocalDate dataInicio) {
       LocalDate iterationDate = dataInicio;
        LocalDate ultimoDiaMes = dataInicio.with(TemporalAdjusters.lastDayOfMonth());
        Boolean retorno = Boolean.FALSE;

        // Walks day by day up to and including the month's last day, stopping at the first day
        // diaUtil accepts.
        while (Boolean.FALSE.equals(retorno) && (iterationDate.isBefore(ultimoDiaMes) || iterationDate.isEqual(ultimoDiaMes))) {
            retorno = diaUtilService.diaUtil(iterationDate);
            iterationDate = iterationDate.plusDays(1);
        }
        return retorno;
    }

    /**
     * Uses the last day if diaUtil accepts it. If emission is that day, it takes diaUtilAnterior
     * of the same day next month. If no accepted day remains, it takes diaUtilProximo of emission,
     * and otherwise diaUtilAnterior of the last day.
     */
    private LocalDate getUltimoDiaUtilMes(final LocalDate dataEmissaoBloqueto) {
        LocalDate lastDayOfMonth = dataEmissaoBloqueto.with(TemporalAdjusters.lastDayOfMonth());
        LocalDate retorno;

        if (Boolean.TRUE.equals(diaUtilService.diaUtil(lastDayOfMonth))) {
            retorno = lastDayOfMonth;
        } else if (dataEmissaoBloqueto.isEqual(lastDayOfMonth)){
            retorno = diaUtilService.diaUtilAnterior(dataEmissaoBloqueto.plusMonths(1L));
        } else if (Boolean.FALSE.equals(possuiDiaUtilAteFimDoMes(dataEmissaoBloqueto))) {
            retorno = diaUtilService.diaUtilProximo(dataEmissaoBloqueto);
        } else {
            retorno = diaUtilService.diaUtilAnterior(lastDayOfMonth);
        }

        return retorno;
    }

    /**
     * Acts only in correction mode on dates on or after the cut-off. Such a date moves back to the
     * cut-off, or to the day before it when correcaoPorVencimento is set. When
     * correcaoPorVencimento is set and the cut-off equals emission, the date stays unchanged.
     */
    private LocalDate checkByDataCorrecao(LocalDate data) {
        LocalDate retorno = data;

        if (Boolean.FALSE.equals(calculaDataVencimentoCorrecao)) {
            return retorno;
        }

        if (Objects.nonNull(dataProximaCorrecao) && (data.isAfter(dataProximaCorrecao) || data.isEqual(dataProximaCorrecao))) {
            LocalDate temporaryDateBeforeCorrecao;
            if (Boolean.TRUE.equals(correcaoPorVencimento)) {
                if (dataProximaCorrecao.isEqual(dataEmissaoBloqueto)) {
                    temporaryDateBeforeCorrecao = data;
                } else {
                    temporaryDateBeforeCorrecao = dataProximaCorrecao.minusDays(1L);
                }
            } else {
                temporaryDateBeforeCorrecao = dataProximaCorrecao;
            }

            if (Boolean.FALSE.equals(diaUtilService.diaUtil(temporaryDateBeforeCorrecao))) {
                LocalDate temporaryDate = diaUtilService.diaUtilAnterior(temporaryDateBeforeCorrecao);
                // The diaUtilAnterior result is kept unless it lands strictly before emission;
                // then diaUtilProximo of the target is used.
                if (!temporaryDate.isEqual(dataEmissaoBloqueto) && !temporaryDate.isAfter(dataEmissaoBloqueto)) {
                    retorno = diaUtilService.diaUtilProximo(temporaryDateBeforeCorrecao);
                } else {
                    retorno = temporaryDate;
                }
            } else {
                retorno = temporaryDateBeforeCorrecao;
            }
        }

        return retorno;
    }

    /**
     * Requires dataEmissaoBloqueto, dataVencimentoParcela and diaUtilService, plus dataAtual and
     * numeroDiasDataVencimento outside correction mode.
     */
    public LocalDate findDate() {
        final LocalDate dataVencimentoBloqueto;
        if (Boolean.TRUE.equals(calculaDataVencimentoCorrecao)) {
            defineProximaCorrecao();
            dataVencimentoBloqueto = dataEmissaoBloqueto;
        } else {
            dataVencimentoBloqueto = getDataBloqueto(dataEmissaoBloqueto, numeroDiasDataVencimento, dataAtual);
        }
        LocalDate novoVencimentoParcela = buscaDataVencimentoParcela();
        // If the instalment date is earlier than the base, correction mode switches to
        // getUltimoDiaUtilMes and otherwise the base is kept. A stored result is then combined
        // through menorData.
        if (novoVencimentoParcela.isBefore(dataVencimentoBloqueto)) {
            LocalDate novaDataVencimentoBloqueto;
            if (Boolean.TRUE.equals(calculaDataVencimentoCorrecao)) {
                novaDataVencimentoBloqueto = getUltimoDiaUtilMes(dataEmissaoBloqueto);
            } else {
                novaDataVencimentoBloqueto = dataVencimentoBloqueto;
            }
            if (Objects.isNull(this.dataVencimentoBloqueto)) {
                this.dataVencimentoBloqueto = novaDataVencimentoBloqueto;
            } else {
                this.dataVencimentoBloqueto = DateUtils.menorData(this.dataVencimentoBloqueto, novaDataVencimentoBloqueto);
            }
        } else if (Objects.isNull(this.dataVencimentoBloqueto)) {
            // The instalment date wins in correction mode or when it is later than the base. On a
            // tie both are the same date.
            if (Boolean.TRUE.equals(calculaDataVencimentoCorrecao)
                    || dataVencimentoBloqueto.isBefore(novoVencimentoParcela)) {
                this.dataVencimentoBloqueto = novoVencimentoParcela;
            } else {
                this.dataVencimentoBloqueto = dataVencimentoBloqueto;
            }
        } else {
            if (Boolean.TRUE.equals(calculaDataVencimentoCorrecao)
                    || dataVencimentoBloqueto.isBefore(novoVencimentoParcela)) {
                this.dataVencimentoBloqueto = DateUtils.menorData(this.dataVencimentoBloqueto, novoVencimentoParcela);
            } else {
                this.dataVencimentoBloqueto =
                        DateUtils.menorData(this.dataVencimentoBloqueto, dataVencimentoBloqueto);
            }
        }
        // The check runs again because getUltimoDiaUtilMes or a stored result may lie on or past
        // the cut-off.
        return checkByDataCorrecao(this.dataVencimentoBloqueto);
    }
}
