/*
 * Holds a batch key and note for granting a discount; the all-args constructor takes lote,
 * exercicio, entidade, observacao in that order.
 */
package br.com.ralronex.tributos.dto.pagamento;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PagamentoLoteConcederDescontoDTO {

    private Long lote;
    private Long exercicio;
    private Long entidade;
    private String observacao;

}
