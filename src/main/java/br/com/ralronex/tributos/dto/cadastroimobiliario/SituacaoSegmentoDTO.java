/*
 * Maps a segment situation between the SituacaoSegmentoImob entity and a Lombok-backed DTO,
 * copying the id, the description and four flags in each direction through from and toEntity.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class SituacaoSegmentoDTO {
    private Long id;
    private String descricao;
    /**
     * A new DTO starts with lancaImposto, situacaoRegular and permiteDemolicao TRUE and desativada
     * FALSE; from overwrites all four, even with null when the entity holds null.
     */
    private Boolean lancaImposto = Boolean.TRUE;
    private Boolean situacaoRegular = Boolean.TRUE;
    private Boolean permiteDemolicao = Boolean.TRUE;
    private Boolean desativada = Boolean.FALSE;

    public static SituacaoSegmentoDTO from(SituacaoSegmentoImob situacaoSegmentoImob) {
        SituacaoSegmentoDTO dto = new SituacaoSegmentoDTO();
        dto.setId(situacaoSegmentoImob.getId());
        dto.setDescricao(situacaoSegmentoImob.getDescricao());
        dto.setLancaImposto(situacaoSegmentoImob.getLancaImposto());
        dto.setSituacaoRegular(situacaoSegmentoImob.getSituacaoRegular());
        dto.setPermiteDemolicao(situacaoSegmentoImob.getPermiteDemolicao());
        dto.setDesativada(situacaoSegmentoImob.getDesativada());
        return dto;
    }

    /**
     * Builds a new entity on each call and copies the flags as they stand, with no null-to-default
     * replacement, so a flag set to null on the DTO reaches the entity as null.
     */
    public SituacaoSegmentoImob toEntity() {
        SituacaoSegmentoImob situacaoSegmentoImob = new SituacaoSegmentoImob();
        situacaoSegmentoImob.setId(this.getId());
        situacaoSegmentoImob.setDescricao(this.getDescricao());
        situacaoSegmentoImob.setLancaImposto(this.getLancaImposto());
        situacaoSegmentoImob.setSituacaoRegular(this.getSituacaoRegular());
        situacaoSegmentoImob.setPermiteDemolicao(this.getPermiteDemolicao());
        situacaoSegmentoImob.setDesativada(this.getDesativada());
        return situacaoSegmentoImob;
    }
}
