/*
 * Carries one item's outcome from processor to writer: its id, its new situation, and either the
 * CIB or the error message.
 */
package br.com.ralronex.tributos.batch.lotecib.envio;

import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ItemEnvioLoteCib {

    private Long idItem;
    private SituacaoItemLoteCib situacao;
    private String cib;
    private String mensagemErro;

}
