/*
 * Builds a flat view of a CNPJ entry of a request, either from the entry itself or from a
 * situation record that wraps one. The situation variant reuses the entry mapping, then adds the
 * two pending flags and replaces the occurrence text.
 */
package br.com.ralronex.tributos.dto.supersimples;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SuperSimplesSolicitacaoCnpjDTO {
    private Long idSolicitacao;
    private Long sequencia;
    private String cnpj;
    private LocalDate dataSolicitacao;
    private LocalDate dataLimite;
    private Long tipoUnidade;
    private Long pessoa;
    private String ocorrencia;
    private Long paf;
    private Long anoPaf;
    /**
     * Only the situation-based factory sets the two pending flags.
     */
    private Boolean pendenciaCadastral;
    private Boolean pendenciaFiscal;

    /**
     * Leaves both pending flags null; the request id and sequence come from the entity's composite
     * id.
     */
    public static SuperSimplesSolicitacaoCnpjDTO from (SuperSimplesSolicitacaoCnpj superSimplesSolicitacaoCnpj) {
        SuperSimplesSolicitacaoCnpjDTO dto = new SuperSimplesSolicitacaoCnpjDTO();
        dto.setIdSolicitacao(superSimplesSolicitacaoCnpj.getId().getSolicitacao().getId());
        dto.setSequencia(superSimplesSolicitacaoCnpj.getId().getSequencia());
        dto.setCnpj(superSimplesSolicitacaoCnpj.getCnpj());
        dto.setDataSolicitacao(superSimplesSolicitacaoCnpj.getDataSolicitacao());
        dto.setDataLimite(superSimplesSolicitacaoCnpj.getDataLimite());
        dto.setTipoUnidade(superSimplesSolicitacaoCnpj.getTipoUnidade());
        dto.setPessoa(superSimplesSolicitacaoCnpj.getPessoa());
        dto.setOcorrencia(superSimplesSolicitacaoCnpj.getOcorrencia());
        dto.setPaf(superSimplesSolicitacaoCnpj.getPaf());
        dto.setAnoPaf(superSimplesSolicitacaoCnpj.getAnoPaf());
        return dto;
    }

    public static SuperSimplesSolicitacaoCnpjDTO from (SuperSimplesSolicitacaoSituacao situacao) {
        SuperSimplesSolicitacaoCnpjDTO dto = from(situacao.getSolicitacaoCnpj());
        dto.setPendenciaCadastral(situacao.getPendenciaCadastral());
        dto.setPendenciaFiscal(situacao.getPendenciaFiscal());
        // Overwrites the occurrence copied from the CNPJ entry, so the situation's text is used
        // even when it is null.
        dto.setOcorrencia(situacao.getOcorrencia());
        return dto;
    }
}
