/*
 * Copies a building-segment situation entity's id, description and its two Boolean flags into a
 * plain DTO for the integration.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A situation of a building segment for the Elogeo integration.
 */
@Data
@NoArgsConstructor
public class SituacaoSegmentoImobElogeoDTO {

    private Long id;

    private String descricao;

    private Boolean lancaImposto;

    private Boolean situacaoRegular;

    public static SituacaoSegmentoImobElogeoDTO from(SituacaoSegmentoImob entity) {
        SituacaoSegmentoImobElogeoDTO dto = new SituacaoSegmentoImobElogeoDTO();
        dto.setId(entity.getId());
        dto.setDescricao(entity.getDescricao());
        // The flags are held as Boolean objects, so a null returned by the entity stays null here
        // rather than becoming false.
        dto.setLancaImposto(entity.getLancaImposto());
        dto.setSituacaoRegular(entity.getSituacaoRegular());
        return dto;
    }

}
