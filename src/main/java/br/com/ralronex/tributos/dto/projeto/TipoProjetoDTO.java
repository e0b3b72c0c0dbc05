/*
 * Copies the id and descricao of a TipoProjeto into a data object built with the Lombok builder.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.TipoProjeto;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class TipoProjetoDTO {
    private Long id;
    private String descricao;

    /**
     * A null tipoProjeto throws NullPointerException; null fields on it pass through unchanged.
     */
    public static TipoProjetoDTO from(TipoProjeto tipoProjeto) {
        return TipoProjetoDTO.builder()
                .id(tipoProjeto.getId())
                .descricao(tipoProjeto.getDescricao())
                .build();
    }
}
