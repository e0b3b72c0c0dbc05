/*
 * Holds a payment batch's entity, year, batch and sequence key plus a note, used when granting
 * credit.
 */
package br.com.ralronex.tributos.dto.pagamento;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PagamentoLoteConcederCreditoDTO {

    private Long entidade;
    private Long exercicio;
    private Long lote;
    private Long sequencia;
    private String observacao;

}
