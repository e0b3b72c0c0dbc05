/*
 * Validates the reversal of a cancellation when the state code is "PR". validateEstorno first
 * rejects a cancellation dated in an earlier calendar year than today. It then checks each
 * tribute's reversal date: the date must be present, and it must equal the cancellation date when
 * the cancellation's deduction type is ESTORNO, or must not fall before that date for any other
 * type. The first failing rule throws EloValidationException, so later tributes are not checked.
 * validate keeps the interface's empty default.
 */
package br.com.ralronex.tributos.service.cancelamento.validacancelamentodebito.implementacoes;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.service.cancelamento.validacancelamentodebito.ValidaCancelamentoPorEstado;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class ValidaEstornoCancelamentoParana implements ValidaCancelamentoPorEstado {

    private static final String MSG_DATA_OBRIGATORIA = "A data do estorno é obrigatória.";
    private static final String MSG_DATA_ANTERIOR = "A data do estorno não pode ser anterior à data do cancelamento.";
    private static final String MSG_TIPO_ESTORNO_MESMA_DATA = "Para cancelamentos do tipo Estorno, a data do estorno deve ser igual à data do cancelamento.";
    /**
     * Filled with the cancellation's id and exercise, e.g. id 15 and exercise 2023 give
     * "Cancelamento: 15/2023".
     */
    private static final String MSG_EXERCICIO_ANTERIOR = "Não é possível estornar cancelamento de débitos de exercícios anteriores. Cancelamento: %s/%s";

    @Override
    public Boolean accept(String estado) {
        // Constant-first equals makes a null state return false instead of throwing.
        return "PR".equals(estado);
    }

    @Override
    public void validateEstorno(CancelamentoDebito cancelamentoDebito, List<CancelamentoDebitoTributoDTO> tributos) {
        validaCancelamentoDeExercicioAnterior(cancelamentoDebito);

        LocalDate dataCancelamento = cancelamentoDebito.getDataCancelamento();
        // Computed once outside the loop because it depends only on the cancellation, not on each
        // tribute.
        boolean tipoEstorno = TipoDeducaoEnum.ESTORNO.getValue().equals(cancelamentoDebito.getTipoDeducao().getId());

        tributos.forEach(tributo -> {
            // Must run before either date rule, since both rules dereference the reversal date.
            validaObrigatoriedade(tributo.getDataEstorno());

            if (tipoEstorno) {
                validaRegraTipoEstorno(tributo.getDataEstorno(), dataCancelamento);
            } else {
                validaRegraGeral(tributo.getDataEstorno(), dataCancelamento);
            }
        });
    }

    private void validaCancelamentoDeExercicioAnterior(CancelamentoDebito cancelamentoDebito) {
        // Compares years only, so a cancellation on 31 December of last year fails even one day
        // later, while any date in the current year passes.
        if (cancelamentoDebito.getDataCancelamento().getYear() < LocalDate.now().getYear()) {
            throw new EloValidationException(String.format(MSG_EXERCICIO_ANTERIOR,
                    cancelamentoDebito.getId().getId(),
                    cancelamentoDebito.getId().getExercicio()));
        }
    }

    private void validaObrigatoriedade(LocalDate dataEstorno) {
        if (Objects.isNull(dataEstorno)) {
            throw new EloValidationException(MSG_DATA_OBRIGATORIA);
        }
    }

    private void validaRegraTipoEstorno(LocalDate dataEstorno, LocalDate dataCancelamento) {
        if (!dataEstorno.equals(dataCancelamento)) {
            throw new EloValidationException(MSG_TIPO_ESTORNO_MESMA_DATA);
        }
    }

    private void validaRegraGeral(LocalDate dataEstorno, LocalDate dataCancelamento) {
        // An equal date passes; only a strictly earlier reversal date fails.
        if (dataEstorno.isBefore(dataCancelamento)) {
            throw new EloValidationException(MSG_DATA_ANTERIOR);
        }
    }
}
