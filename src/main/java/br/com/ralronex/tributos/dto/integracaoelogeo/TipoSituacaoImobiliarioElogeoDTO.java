/*
 * Copies the id and description of a TipoSituacaoImobiliario entity into a new DTO that Lombok
 * gives getters, setters, equals and toString.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoSituacaoImobiliario;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A reason type of an imobiliário situation for the Elogeo integration.
 */
@Data
@NoArgsConstructor
public class TipoSituacaoImobiliarioElogeoDTO {

    private Long id;

    private String descricao;

    /**
     * Requires a non-null entity; the fields are copied as they are, with no trimming or
     * defaulting.
     */
    public static TipoSituacaoImobiliarioElogeoDTO from(TipoSituacaoImobiliario entity) {
        TipoSituacaoImobiliarioElogeoDTO dto = new TipoSituacaoImobiliarioElogeoDTO();
        dto.setId(entity.getId());
        dto.setDescricao(entity.getDescricao());
        return dto;
    }

}
