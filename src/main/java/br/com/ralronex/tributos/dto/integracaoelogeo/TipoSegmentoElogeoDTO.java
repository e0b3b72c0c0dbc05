/*
 * Copies the id and description of a TipoSegmento entity into a new mutable DTO, through the
 * static factory from.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoSegmento;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A segment type (building use) for the Elogeo integration.
 */
@Data
@NoArgsConstructor
public class TipoSegmentoElogeoDTO {

    private Long id;

    private String descricao;

    /**
     * A null entity throws NullPointerException, because its getters are called without a null
     * check.
     */
    public static TipoSegmentoElogeoDTO from(TipoSegmento entity) {
        TipoSegmentoElogeoDTO dto = new TipoSegmentoElogeoDTO();
        dto.setId(entity.getId());
        dto.setDescricao(entity.getDescricao());
        return dto;
    }

}
