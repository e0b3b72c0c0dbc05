/*
 * Lombok data holder pairing a new and an origin payment summary with a sequence, an adjustment id
 * and movement entries, built empty or through the all-args constructor.
 */
package br.com.ralronex.tributos.dto.pagamento;

import br.com.ralronex.tributos.dto.pagamentocredito.PagamentoCreditoMovimentacaoDTO;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class AcertoPagamentoItemDTO {

    private Long sequencia;
    private Long idAcertoPagamento;
    private PagamentoResumoDTO pagamentoNovo;
    private PagamentoResumoDTO pagamentoOrigem;
    
    /**
     * Has no default, so it stays null unless given through the all-args constructor or setter.
     */
    private List<PagamentoCreditoMovimentacaoDTO> movimentacao;

}
