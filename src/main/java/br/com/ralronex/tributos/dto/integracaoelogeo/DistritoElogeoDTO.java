/*
 * Carries a district code and description for the Elogeo integration. from reads both from a
 * Distrito entity and assembles the DTO through the nested Builder, whose build copies the
 * collected values into a fresh instance via the setters.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Distrito;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class DistritoElogeoDTO {

    private String distrito;
    private String descricao;

    /**
     * The private constructor means a Builder can only be obtained through builder().
     */
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public final static class Builder {
        private String distrito;
        private String descricao;

        public Builder distrito(String id) {
            this.distrito = id;
            return this;
        }

        public Builder descricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        public DistritoElogeoDTO build() {
            var distritoDTO = new DistritoElogeoDTO();
            distritoDTO.setDistrito(distrito);
            distritoDTO.setDescricao(descricao);
            return distritoDTO;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Values are copied as returned by the entity, so nulls pass through unchanged.
     */
    public static DistritoElogeoDTO from(Distrito entity) {
        return DistritoElogeoDTO.builder()
                .distrito(entity.getDistrito())
                .descricao(entity.getDescricao())
                .build();
    }

}
