/*
 * Contract for the ruling actions that keep the selected debts and revert their appeal status.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;

public interface AcaoExararManterDebito {

  Contencioso exararManterDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso);

}
