/*
 * Finds and counts business days, where a day counts only if it is not Saturday or Sunday and is
 * not a holiday. Most operations come in two forms: one asks the holiday repository for each date,
 * the other checks a holiday list supplied by the caller. Stepping methods move one calendar day
 * at a time and use up one unit of the requested count only on business days. Counting methods
 * walk an inclusive date range. Late-day counting switches between calendar days and business days
 * depending on the penalty type.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.MultaDiasCorrecao;
import br.com.ralronex.tributos.repository.FeriadoRepository;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class DiaUtilService {

    /**
     * Direction values for getDiaUtil: positive moves forward, negative moves backward.
     */
    public static final Long PROXIMO_DIA_UTIL = 1L;
    public static final Long DIA_UTIL_ANTERIOR = -1L;

    private final static Set<DayOfWeek> weekend = EnumSet.of(DayOfWeek.SATURDAY, DayOfWeek.SUNDAY);
    private final FeriadoRepository feriadoRepository;


    DiaUtilService(FeriadoRepository feriadoRepository) {
        this.feriadoRepository = feriadoRepository;
    }

    /**
     * Returns the date itself when it is a business day under the given list, otherwise the first
     * business day after it.
     */
    public LocalDate validateDiaUtil(LocalDate data, List<Feriado> feriados) {
        if (Boolean.TRUE.equals(diaUtil(data, feriados))) {
            return data;
        }
        return incrementaDiasUteis(data, 1L, feriados);
    }

    public LocalDate validateDiaUtil(LocalDate data) {
        if (diaUtil(data)) {
            return data;
        }
        // The whole holiday table is loaded only after the per-date check has failed, and the
        // forward search then runs against that in-memory list.
        return incrementaDiasUteis(data, 1L, feriadoRepository.findAll());
    }

    /**
     * The direction is used as a count of business days, so 1 and -1 give the nearest business day
     * after or before a non-business date. A Saturday with 1 gives Monday when Monday is not a
     * holiday. Any other value moves that many business days.
     */
    public LocalDate getDiaUtil(LocalDate data, Long direcao) {
        return  diaUtil(data) ?  data : incrementaDiasUteis(data, direcao);
    }

    public LocalDate getProximoDiaUtil(LocalDate date) {
        return getDiaUtil(date, PROXIMO_DIA_UTIL);
    }

    public LocalDate getDiaUtilAnterior(LocalDate date) {
        return getDiaUtil(date, DIA_UTIL_ANTERIOR);
    }

    public Boolean diaUtil(LocalDate data) {
        return !weekend.contains(data.getDayOfWeek()) && !feriadoRepository.existsByData(data);
    }

    public Boolean diaUtil(LocalDate data, List<Feriado> feriados) {
        return !weekend.contains(data.getDayOfWeek()) &&  feriados.stream().noneMatch(feriado -> feriado.getData().equals(data));
    }

    public LocalDate diaUtilProximo(LocalDate data) {
        return this.incrementaDiasUteis(data, 1L);
    }

    public LocalDate diaUtilProximo(LocalDate data, List<Feriado> feriados) {
        return this.incrementaDiasUteis(data, 1L, feriados);
    }

    public LocalDate diaUtilAnterior(LocalDate data) {
        return this.incrementaDiasUteis(data, -1L);
    }

    /**
     * Steps from the start date, which itself is never counted. The loop ends when the count
     * reaches zero, so zero returns the date unchanged. Friday with 1 gives Monday when Monday is
     * not a holiday; Monday with -1 gives Friday.
     */
    public LocalDate incrementaDiasUteis(LocalDate data, Long dias) {
        Long totalDias = dias;
        while (totalDias != 0) {
            data = (totalDias >= 0 ? data.plusDays(1) : data.minusDays(1));

            if (diaUtil(data)) {
                totalDias = totalDias >= 0 ? totalDias - 1 : totalDias + 1;
            }
        }
        return data;
    }

    /**
     * Same stepping as the repository version, but each day is tested against the supplied holiday
     * list.
     */
    public LocalDate incrementaDiasUteis(LocalDate data, Long dias, List<Feriado> feriados) {
        Long totalDias = dias;
        while (totalDias != 0) {
            data = (totalDias >= 0 ? data.plusDays(1) : data.minusDays(1));

            if (diaUtil(data, feriados)) {
                totalDias = totalDias >= 0 ? totalDias - 1 : totalDias + 1;
            }
        }
        return data;
    }

    /**
     * Both endpoints count when they are business days, so Monday to Friday of a week with no
     * holidays gives 5. A start after the end gives 0.
     */
    public Long countDiasUteis(LocalDate dataInicial, LocalDate dataFinal) {
        Long totalDias = 0L;
        for (LocalDate data = dataInicial; data.compareTo(dataFinal) <= 0; data = data.plusDays(1)) {
            if (diaUtil(data)) {
                totalDias++;
            }
        }
        return totalDias;
    }

    public Long countDiasUteis(LocalDate dataInicial, LocalDate dataFinal, List<Feriado> feriados) {
        Long totalDias = 0L;
        for (LocalDate data = dataInicial; data.compareTo(dataFinal) <= 0; data = data.plusDays(1)) {
            if (diaUtil(data, feriados)) {
                totalDias++;
            }
        }
        return totalDias;
    }

    /**
     * Returns 0 unless the start is strictly before the end. For CORRIDO the result comes from
     * DateUtils.daysBetween. Any other type counts business days from start to end, both
     * inclusive.
     */
    public Long countDiasAtraso(LocalDate dataInicial, LocalDate dataFinal, MultaDiasCorrecao tipoMulta) {
        Assert.notNull(tipoMulta, "O tipo de multa não pode ser nulo.");
        if (!dataInicial.isBefore(dataFinal)) {
            return 0L;
        }
        return MultaDiasCorrecao.CORRIDO.equals(tipoMulta) ? DateUtils.daysBetween(dataInicial, dataFinal) :
                countDiasUteis(dataInicial, dataFinal);
    }

    /**
     * Same rules as the repository version, with business days checked against the supplied
     * holiday list.
     */
    public Long countDiasAtraso(LocalDate dataInicial, LocalDate dataFinal, MultaDiasCorrecao tipoMulta, List<Feriado> feriados) {
        Assert.notNull(tipoMulta, "O tipo de multa não pode ser nulo.");
        if (!dataInicial.isBefore(dataFinal)) {
            return 0L;
        }
        return MultaDiasCorrecao.CORRIDO.equals(tipoMulta) ? DateUtils.daysBetween(dataInicial, dataFinal) :
                countDiasUteis(dataInicial, dataFinal, feriados);
    }

    /**
     * Retorna o último dia útil do mês para a data dada.
     * @param data data que se deseja obter o último dia útil do mês;
     * @return último dia útil do mês.
     */
    public LocalDate getUltimoDiaUtilMes(LocalDate data) {
        // Starts at the calendar end of the month and walks back to a business day. A month ending
        // on a Sunday yields Friday, or an earlier day if that Friday is a holiday.
        LocalDate lastDayOfMonth = data.with(TemporalAdjusters.lastDayOfMonth());
        while (Boolean.FALSE.equals(diaUtil(lastDayOfMonth))) {
            lastDayOfMonth = lastDayOfMonth.minusDays(1);
        }
        return lastDayOfMonth;
    }
}
