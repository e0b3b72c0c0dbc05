/*
 * Strategy contract for state-specific validation of debt cancellations: accept picks an
 * implementation by state code, and both validation hooks default to doing nothing, so each
 * implementation overrides only the checks it needs.
 */
package br.com.ralronex.tributos.service.cancelamento.validacancelamentodebito;

import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;

import java.util.List;

public interface ValidaCancelamentoPorEstado {
    public Boolean accept(String estado);

    default void validate(CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
    }

    default void validateEstorno(CancelamentoDebito cancelamentoDebito, List<CancelamentoDebitoTributoDTO> tributos) {
    }
}
