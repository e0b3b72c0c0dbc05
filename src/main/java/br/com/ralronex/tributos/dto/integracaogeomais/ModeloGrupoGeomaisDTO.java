/*
 * Converts either a ModeloGrupo or a GrupoCampo into a group DTO through a private builder that
 * only these factories can reach. The ModeloGrupo path fills all four fields. The GrupoCampo path
 * sets only id and descricao, so grupo and segmento come out null.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.ModeloGrupo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ModeloGrupoGeomaisDTO {

    private Long id;
    private Long grupo;
    private String descricao;
    private String segmento;

    /**
     * Private, so the builder is reachable only from the static from factories below.
     */
    private static Builder builder() {
        return new Builder();
    }

    public static ModeloGrupoGeomaisDTO from(ModeloGrupo entity) {
        return ModeloGrupoGeomaisDTO.builder()
                .id(entity.getId())
                .grupo(entity.getModeloGrupo())
                .descricao(entity.getDescricao())
                .segmento(entity.getSegmento())
                .build();
    }

    /**
     * No group number or segment flag is read from a GrupoCampo here, so build() copies their null
     * defaults into the DTO.
     */
    public static ModeloGrupoGeomaisDTO from(GrupoCampo entity) {
        return ModeloGrupoGeomaisDTO.builder()
                .id(entity.getId())
                .descricao(entity.getDescricao())
                .build();
    }

    // Segmento stays null unless explicitly set; the boolean is stored as its string form
    private static final class Builder {
        private Long id;
        private Long grupo;
        private String descricao;
        private String segmento;

        private Builder id(Long id) {
            this.id = id;
            return this;
        }

        private Builder grupo(Long grupo) {
            this.grupo = grupo;
            return this;
        }

        private Builder descricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        private Builder segmento(boolean segmento) {
            this.segmento = BooleanToStringUtils.getBooleanAsString(segmento);
            return this;
        }

        /**
         * Copies each builder field through the DTO setters. Fields never set stay null, so a
         * builder used with no setter calls yields an all-null DTO.
         */
        private ModeloGrupoGeomaisDTO build() {
            var dto = new ModeloGrupoGeomaisDTO();
            dto.setId(id);
            dto.setGrupo(grupo);
            dto.setDescricao(descricao);
            dto.setSegmento(segmento);
            return dto;
        }
    }
}
