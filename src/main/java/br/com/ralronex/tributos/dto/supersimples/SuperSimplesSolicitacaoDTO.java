/*
 * Turns a SuperSimplesSolicitacao entity into a flat, mutable transfer object; Lombok supplies the
 * accessors, equals, hashCode and toString. The static from method copies each stored field
 * through the entity's getters. The one derived value, isGeracaoInicialFinalizada, is computed by
 * the entity when from runs.
 */
package br.com.ralronex.tributos.dto.supersimples;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;
import br.com.ralronex.tributos.enums.supersimples.SituacaoSuperSimplesSolicitacao;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SuperSimplesSolicitacaoDTO {
    private Long id;
    private String nomeArquivo;
    private LocalDate dataImportacao;
    private String usuario;
    private LocalDate dataExclusao;
    private Boolean varreduraFinal;
    private LocalDate dataFinal;
    private SituacaoSuperSimplesSolicitacao situacao;
    private Boolean isGeracaoInicialFinalizada;
    /**
     * Expects a non-null entity, since a null argument fails with a NullPointerException at the
     * first getter call.
     */
    public static SuperSimplesSolicitacaoDTO from(SuperSimplesSolicitacao superSimplesSolicitacao) {
        SuperSimplesSolicitacaoDTO dto = new SuperSimplesSolicitacaoDTO();
        dto.setId(superSimplesSolicitacao.getId());
        dto.setNomeArquivo(superSimplesSolicitacao.getNomeArquivo());
        dto.setDataImportacao(superSimplesSolicitacao.getDataImportacao());
        dto.setUsuario(superSimplesSolicitacao.getUsuario());
        dto.setDataExclusao(superSimplesSolicitacao.getDataExclusao());
        dto.setVarreduraFinal(superSimplesSolicitacao.getVarreduraFinal());
        dto.setDataFinal(superSimplesSolicitacao.getDataFinal());
        dto.setSituacao(superSimplesSolicitacao.getSituacao());
        // The flag is computed once, so the DTO keeps the answer from conversion time and later
        // changes to the entity are not reflected. Lombok names accessors for a Boolean wrapper
        // field with the is prefix kept, hence setIsGeracaoInicialFinalizada.
        dto.setIsGeracaoInicialFinalizada(superSimplesSolicitacao.hasVarreduraWithTipoOperacaoInicialAndIdArquivo());
        return dto;
    }
}
