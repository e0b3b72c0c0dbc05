/*
 * Copies a mobiliário situation entity's id and description into a plain DTO for the integration.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.SituacaoMobiliario;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A situation of a mobiliário cadastro for the Elogeo integration.
 */
@Data
@NoArgsConstructor
public class SituacaoMobiliarioElogeoDTO {

    private Long id;

    private String descricao;

    /**
     * The entity must not be null; no other field is copied.
     */
    public static SituacaoMobiliarioElogeoDTO from(SituacaoMobiliario entity) {
        SituacaoMobiliarioElogeoDTO dto = new SituacaoMobiliarioElogeoDTO();
        dto.setId(entity.getId());
        dto.setDescricao(entity.getDescricao());
        return dto;
    }

}
