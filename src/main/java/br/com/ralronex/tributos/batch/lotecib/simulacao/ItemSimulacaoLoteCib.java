/*
 * Carries one classified property registration from the processor to the writer: its id, the
 * situation it was given, and the list of pending-issue reasons behind it.
 */
package br.com.ralronex.tributos.batch.lotecib.simulacao;

import br.com.ralronex.tributos.enums.MotivoPendenciaCib;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ItemSimulacaoLoteCib {

    private Long idCadastroImobiliario;

    private SituacaoItemLoteCib situacao;

    private List<MotivoPendenciaCib> motivos;
}
