/*
 * Cancels the boletos that BloquetoService finds for an installment plan's id once that plan has
 * been reversed, with origin ESTORNO_PARCELAMENTO. The batch variant calls cancelarBoletos without
 * a user, while the other takes the logged-in user from SecurityUtils and calls cancelarBoletoId.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.OrigemCancelamentoBoleto;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.security.SecurityUtils;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CancelamentoBoletoEstornoParcelamentoService {

    private final BloquetoService bloquetoService;

    private final CancelamentoBoletoService cancelamentoBoletoService;

    public void cancelamentoBoletoPorEstornoParcelamentoBatch(Parcelamento parcelamento) {
        // Only an estornado value of exactly TRUE proceeds, and null or false leaves the boletos
        // untouched.
        if (Boolean.TRUE.equals(parcelamento.getEstornado())) {
            final var bloquetoIds = bloquetoService.findByIdParcelamento(parcelamento.getId());
            cancelamentoBoletoService.cancelarBoletos(bloquetoIds, OrigemCancelamentoBoleto.ESTORNO_PARCELAMENTO);
        }
    }

    public void cancelamentoBoletoPorEstornoParcelamento(Parcelamento parcelamento) {
        if (Boolean.TRUE.equals(parcelamento.getEstornado())) {
            // Reads the current user through SecurityUtils and passes it along, which the batch
            // variant above does not do.
            UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
            final var bloquetoIds = bloquetoService.findByIdParcelamento(parcelamento.getId());
            cancelamentoBoletoService.cancelarBoletoId(bloquetoIds, user, OrigemCancelamentoBoleto.ESTORNO_PARCELAMENTO);
        }
    }

}
