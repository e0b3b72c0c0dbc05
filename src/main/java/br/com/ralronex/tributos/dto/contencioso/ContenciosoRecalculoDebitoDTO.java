/*
 * Pairs one debit's composite key with a recalculation type and a first due date.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.ContenciosoDebitoID;
import br.com.ralronex.tributos.enums.TipoRecalculoContencioso;

import java.time.LocalDate;

import lombok.Data;

@Data
public class ContenciosoRecalculoDebitoDTO {

    private ContenciosoDebitoID id;

    private TipoRecalculoContencioso tipo;

    private LocalDate dataPrimeiroVencimento;

}
