/*
 * Copies a commercial registry type entity's id and description into a plain DTO for the
 * integration.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoRegistroMercantil;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A commercial registry type for the Elogeo integration.
 */
@Data
@NoArgsConstructor
public class TipoRegistroMercantilElogeoDTO {

    private Long id;

    private String descricao;

    /**
     * The entity must not be null; only its id and description are copied.
     */
    public static TipoRegistroMercantilElogeoDTO from(TipoRegistroMercantil entity) {
        TipoRegistroMercantilElogeoDTO dto = new TipoRegistroMercantilElogeoDTO();
        dto.setId(entity.getId());
        dto.setDescricao(entity.getDescricao());
        return dto;
    }

}
