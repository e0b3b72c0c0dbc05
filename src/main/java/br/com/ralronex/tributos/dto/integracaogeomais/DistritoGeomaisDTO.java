/*
 * Converts a Distrito entity into a two-field DTO whose accessors Lombok generates. The static
 * from method copies the entity's values through the nested Builder. The Builder's methods are
 * public, so other code can also build an instance directly.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.Distrito;

import lombok.Data;

@Data
public class DistritoGeomaisDTO {
    private String distrito;
    private String descricao;

    public static Builder builder() {
        return new DistritoGeomaisDTO.Builder();
    }

    /**
     * Both values are copied as-is, nulls included. A null entity throws NullPointerException.
     */
    public static DistritoGeomaisDTO from(Distrito entity) {
        return builder()
                .distrito(entity.getDistrito())
                .descricao(entity.getDescricao())
                .build();
    }

    public static final class Builder {
        private String distrito;
        private String descricao;

        private Builder() {}

        public DistritoGeomaisDTO.Builder distrito(String id) {
            this.distrito = id;
            return this;
        }

        public DistritoGeomaisDTO.Builder descricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        /**
         * Each call returns a new instance filled through the Lombok setters.
         */
        public DistritoGeomaisDTO build() {
            DistritoGeomaisDTO distritoDTO = new DistritoGeomaisDTO();
            distritoDTO.setDistrito(this.distrito);
            distritoDTO.setDescricao(this.descricao);
            return distritoDTO;
        }
    }
}
