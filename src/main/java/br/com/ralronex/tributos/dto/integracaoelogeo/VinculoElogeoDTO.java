/*
 * Copies a Vinculo entity's id, description and link type into a new DTO for the Elogeo
 * integration.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An owner link type (vínculo) for the Elogeo integration.
 */
@Data
@NoArgsConstructor
public class VinculoElogeoDTO {

    private Long id;

    private String descricao;

    /**
     * Holds the same TipoVinculo reference the entity returns, not a converted code.
     */
    private TipoVinculo tipoVinculo;

    /**
     * A null entity throws NullPointerException; the entity's null fields stay null in the DTO.
     */
    public static VinculoElogeoDTO from(Vinculo entity) {
        VinculoElogeoDTO dto = new VinculoElogeoDTO();
        dto.setId(entity.getId());
        dto.setDescricao(entity.getDescricao());
        dto.setTipoVinculo(entity.getTipoVinculo());
        return dto;
    }

}
