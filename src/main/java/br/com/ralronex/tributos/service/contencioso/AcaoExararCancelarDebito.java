/*
 * Contract for the ruling actions that cancel the selected debts or their parts.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;

public interface AcaoExararCancelarDebito {

  Contencioso exararCancelarDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso);

}
