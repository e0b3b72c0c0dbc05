/*
 * Pairs a new approval request with DebitoFilterParams rather than an explicit item list.
 */
package br.com.ralronex.tributos.dto.solicitacaoaprovacao;

import br.com.ralronex.tributos.params.DebitoFilterParams;

import lombok.Data;

@Data
public class NewSolicitacaoAprovacaoPorFiltroDTO {
    private SolicitacaoAprovacaoDTO solicitacaoAprovacao;
    private DebitoFilterParams filtros;
}
