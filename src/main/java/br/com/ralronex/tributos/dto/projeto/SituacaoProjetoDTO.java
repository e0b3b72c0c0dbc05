/*
 * Mirrors a SituacaoProjeto as an id and descricao pair; Lombok generates the builder, getters,
 * setters and equals.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.SituacaoProjeto;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class SituacaoProjetoDTO {
    private Long id;
    private String descricao;

    /**
     * Copies both values unchanged, so a null descricao stays null in the DTO.
     */
    public static SituacaoProjetoDTO from(SituacaoProjeto situacaoProjeto) {
        return SituacaoProjetoDTO.builder()
                .id(situacaoProjeto.getId())
                .descricao(situacaoProjeto.getDescricao())
                .build();
    }
}
