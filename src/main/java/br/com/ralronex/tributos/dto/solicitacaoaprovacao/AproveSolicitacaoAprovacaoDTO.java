/*
 * Holds what an approval action needs: the request, a filter-type string and two cancellation form
 * payloads. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.solicitacaoaprovacao;

import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;

import lombok.Data;

@Data
public class AproveSolicitacaoAprovacaoDTO {
    private SolicitacaoAprovacaoDTO solicitacaoAprovacao;
    private String tipoFiltro;
    private CancelamentoParcelasFormDTO cancelamentoParcelasFormDTO;
    private CancelamentoTributosFormDTO cancelamentoTributosFormDTO;
}
