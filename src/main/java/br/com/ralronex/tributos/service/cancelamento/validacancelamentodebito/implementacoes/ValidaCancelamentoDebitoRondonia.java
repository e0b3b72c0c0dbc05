/*
 * Validates cancellation requests when the state code is exactly "RO", rejecting a cancellation
 * (as opposed to a reversal) of debts whose legal situation is the current exercise. validate runs
 * two checks in order: first against the form-level legal situation, then against the installments
 * themselves when they all share one legal situation. Either check throws EloValidationException
 * to stop the request, and validateEstorno keeps the interface's empty default.
 */
package br.com.ralronex.tributos.service.cancelamento.validacancelamentodebito.implementacoes;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.service.cancelamento.validacancelamentodebito.ValidaCancelamentoPorEstado;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ValidaCancelamentoDebitoRondonia implements ValidaCancelamentoPorEstado {

    @Override
    public Boolean accept(String estado) {
        // equals is called on the argument, so a null state throws NullPointerException instead of
        // returning false.
        return estado.equals("RO");
    }

    @Override
    public void validate(CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
        lancaExcessaoCasoForCancelamentoAndExercicio(cancelamentoTributosFormDTO);
        lancaExcessaoCasoForFiltroTodos(cancelamentoTributosFormDTO);
    }

    private void lancaExcessaoCasoForCancelamentoAndExercicio(CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
        final Boolean isCancelamento = cancelamentoTributosFormDTO.getTipoDeducao().getId().equals(TipoDeducaoEnum.CANCELAMENTO.getValue());
        // The enum code is cast to long so that it boxes to a Long, because Long.equals only
        // matches another Long and an Integer would never be equal.
        final Boolean isNoExercicio = cancelamentoTributosFormDTO.getSituacaoLegal().equals((long) SituacaoLegal.NO_EXERCICIO.getCodigo());

        if (isCancelamento && isNoExercicio) {
            throw new EloValidationException("Cancelamento não permitido, débitos em Exercício não podem ser cancelados, apenas estornados.");
        }
    }

    private void lancaExcessaoCasoForFiltroTodos(CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
        final Boolean existeSituacaoLegalDiferente = this.existeSituacaoLegalDiferenteEntreDebitos(cancelamentoTributosFormDTO.getParcelas());
        final Boolean isCancelamento = cancelamentoTributosFormDTO.getTipoDeducao().getId().equals(TipoDeducaoEnum.CANCELAMENTO.getValue());
        // With mixed legal situations no check is made here; otherwise the first installment
        // stands for all of them.
        if (!existeSituacaoLegalDiferente) {
            final boolean isExercicio = cancelamentoTributosFormDTO.getParcelas().getFirst().getSituacaoLegal().equals(SituacaoLegal.NO_EXERCICIO);
            if (isCancelamento && isExercicio) {
                throw new EloValidationException("Não é permitido cancelamento de parcelas no exercício.");
            }
        }
    }

    /**
     * Returns true when any debit's legal situation differs from the first one's, so a single
     * debit gives false; an empty list throws IndexOutOfBoundsException at get(0) before any
     * comparison.
     */
    public Boolean existeSituacaoLegalDiferenteEntreDebitos(List<CancelamentoDebitoTributoDTO> debitos) {
        CancelamentoDebitoTributoDTO primeiroDebito = debitos.get(0);
        return debitos.stream().anyMatch(debito -> !debito.getSituacaoLegal().equals(primeiroDebito.getSituacaoLegal()));
    }

}
