/*
 * Flattens one CNAE entry of a request into a Lombok data holder, taking the request id, sequence
 * and CNAE code from the entity's composite id.
 */
package br.com.ralronex.tributos.dto.supersimples;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnae;

import lombok.Data;

@Data
public class SuperSimplesSolicitacaoCnaeDTO {
    private Long idSolicitacao;
    private Long sequencia;
    private Long cnae;
    private Boolean cnaePrincipal;

    /**
     * A null id or a null solicitacao in the entity makes the chained getters throw a
     * NullPointerException.
     */
    public static SuperSimplesSolicitacaoCnaeDTO from (SuperSimplesSolicitacaoCnae superSimplesSolicitacaoCnae) {
        SuperSimplesSolicitacaoCnaeDTO dto = new SuperSimplesSolicitacaoCnaeDTO();
        dto.setIdSolicitacao(superSimplesSolicitacaoCnae.getId().getSolicitacao().getId());
        dto.setSequencia(superSimplesSolicitacaoCnae.getId().getSequencia());
        dto.setCnae(superSimplesSolicitacaoCnae.getId().getCnae());
        dto.setCnaePrincipal(superSimplesSolicitacaoCnae.getCnaePrincipal());
        return dto;
    }
}
