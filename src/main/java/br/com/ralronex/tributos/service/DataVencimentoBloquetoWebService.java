/*
 * Works out the due date for a boleto when some installment is already overdue. The result is the
 * last day of the reference date's month, but only if the tax module's DATA_VENCIMENTO_BLOQUETO
 * parameter equals the class constant and some due date falls before the reference. Otherwise the
 * result is null. The parameter is looked up again on every call.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DataVencimentoBloquetoWebService {

    /**
     * The parameter value that turns on the end-of-month due date.
     */
    private static final String CALCULA_DATA_VENCIMENTO_DIAS = "I";
    private final ParametroGeralService parametroGeralService;

    public DataVencimentoBloquetoWebService(ParametroGeralService parametroGeralService) {
        this.parametroGeralService = parametroGeralService;
    }

    /**
     * Example: with the rule enabled, a reference on the 15th of a 31-day month and any earlier
     * due date, the result is the 31st. Without an earlier date the result is null.
     */
    public LocalDate getDataVecimentoBloquetoEmAtraso(List<LocalDate> listDataVencimento, LocalDate dataReferencia) {

        final ParametroGeral parametroDataVencimentoBloqueto = parametroGeralService.findByParametroAndModulo(ParametroGeralEnum.DATA_VENCIMENTO_BLOQUETO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (calculaDataVencimentoBloquetoPorQuantidadeDias(parametroDataVencimentoBloqueto) && existeParcelaVencida(listDataVencimento, dataReferencia)) {
            return dataReferencia.with(TemporalAdjusters.lastDayOfMonth());
        }
        return null;
    }

    /**
     * A null parameter disables the rule. The value is compared with equals, so any other text
     * also disables it.
     */
    private Boolean calculaDataVencimentoBloquetoPorQuantidadeDias(ParametroGeral parametroDataVencimentoBloqueto) {
        return (parametroDataVencimentoBloqueto != null
                && parametroDataVencimentoBloqueto.getValor().equals(CALCULA_DATA_VENCIMENTO_DIAS));
    }

    /**
     * Stops at the first date strictly before the reference. Dates on the reference day are not
     * overdue, and an empty list gives false.
     */
    private Boolean existeParcelaVencida(List<LocalDate> listDataVencimento, LocalDate dataReferencia) {

        for (final LocalDate data : listDataVencimento) {
            if (data.compareTo(dataReferencia) < 0) {
                return true;
            }
        }
        return false;
    }
}
