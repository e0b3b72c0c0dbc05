/*
 * Works out the due date for a boleto with overdue installments. When the tax module's
 * DATA_VENCIMENTO_BLOQUETO parameter equals the class constant and at least one due date is before
 * the reference date, the result is the last day of the reference month. In every other case the
 * result is null. The parameter is read again on each call.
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
public class DataVencimentoBloquetoService {

    /**
     * The parameter value that turns on the end-of-month rule.
     */
    private static final String CALCULA_DATA_VENCIMENTO_DIAS = "I";
    private final ParametroGeralService parametroGeralService;

    public DataVencimentoBloquetoService(ParametroGeralService parametroGeralService) {
        this.parametroGeralService = parametroGeralService;
    }

    /**
     * Example: with the parameter enabled, a reference on the 10th of a 30-day month and one due
     * date earlier than it, the result is the 30th of that month. Callers must handle a null
     * result.
     */
    public LocalDate getDataVecimentoBloquetoEmAtraso(List<LocalDate> listDataVencimento, LocalDate dataReferencia) {

        final ParametroGeral parametroDataVencimentoBloqueto = parametroGeralService.findByParametroAndModulo(ParametroGeralEnum.DATA_VENCIMENTO_BLOQUETO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (calculaDataVencimentoBloquetoPorQuantidadeDias(parametroDataVencimentoBloqueto) && existeParcelaVencida(listDataVencimento, dataReferencia)) {
            return dataReferencia.with(TemporalAdjusters.lastDayOfMonth());
        }
        return null;
    }

    /**
     * A missing parameter gives false. The value is compared with equals, so any other text
     * disables the rule.
     */
    private Boolean calculaDataVencimentoBloquetoPorQuantidadeDias(ParametroGeral parametroDataVencimentoBloqueto) {
        return (parametroDataVencimentoBloqueto != null
                && parametroDataVencimentoBloqueto.getValor().equals(CALCULA_DATA_VENCIMENTO_DIAS));
    }

    /**
     * A date counts as overdue only when it is strictly before the reference date. A date equal to
     * it does not, and an empty list gives false.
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
