/*
 * Flattens a SuperSimplesSolicitacaoVarredura entity into a transfer object. The parent request
 * and the sequence number come from the entity's composite id. The remaining fields are copied
 * directly through getters.
 */
package br.com.ralronex.tributos.dto.supersimples;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarredura;

import java.time.LocalDate;
import java.util.UUID;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SuperSimplesSolicitacaoVarreduraDTO {
    private Long idSolicitacao;
    private Long sequenciaVarredura;
    private LocalDate data;
    private String usuario;
    private String tipoOperacao;
    private UUID idArquivo;
    public static SuperSimplesSolicitacaoVarreduraDTO from(SuperSimplesSolicitacaoVarredura superSimplesSolicitacaoVarredura) {
        SuperSimplesSolicitacaoVarreduraDTO dto = new SuperSimplesSolicitacaoVarreduraDTO();
        // Walks id, then solicitacao, then id, so a missing composite id or parent raises a
        // NullPointerException. Only the parent's key is kept, not the parent object.
        dto.setIdSolicitacao(superSimplesSolicitacaoVarredura.getId().getSolicitacao().getId());
        dto.setSequenciaVarredura(superSimplesSolicitacaoVarredura.getId().getSequenciaVarredura());
        dto.setData(superSimplesSolicitacaoVarredura.getData());
        dto.setUsuario(superSimplesSolicitacaoVarredura.getUsuario());
        dto.setTipoOperacao(superSimplesSolicitacaoVarredura.getTipoOperacao());
        dto.setIdArquivo(superSimplesSolicitacaoVarredura.getIdArquivo());
        return dto;
    }
}
