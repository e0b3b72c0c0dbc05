/*
 * Converts either a template group or a dynamic field group into one flat DTO through a private
 * builder. The template path fills the group code and a segment flag converted to a string. The
 * dynamic path fills the functionality description instead. Fields a path does not set stay null,
 * because build copies every builder field unconditionally.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.ModeloGrupo;
import br.com.ralronex.tributos.domain.camposdinamicos.GrupoCampo;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import lombok.Data;

@Data
public class ModeloGrupoElogeoDTO {

    private Long id;
    private Long grupo;
    private String descricao;
    private String segmento;
    private String funcionalidade;

    /**
     * Being private, the builder is reachable only through the two from factories. Each call
     * returns a new instance, so no state is shared between conversions.
     */
    private static Builder builder() {
        return new Builder();
    }

    public static ModeloGrupoElogeoDTO from(ModeloGrupo entity) {
        return builder()
                .id(entity.getId())
                .grupo(entity.getModeloGrupo())
                .descricao(entity.getDescricao())
                .segmento(entity.getSegmento())
                .build();
    }

    /**
     * The functionality object must be non-null, and only its description is stored. grupo and
     * segmento remain null on this path.
     */
    public static ModeloGrupoElogeoDTO from(GrupoCampo entity) {
        return builder()
                .id(entity.getId())
                .descricao(entity.getDescricao())
                .funcionalidade(entity.getFuncionalidade().getDescricao())
                .build();
    }

    private static final class Builder {

        private Long id;
        private Long grupo;
        private String descricao;
        private String segmento;
        private String funcionalidade;

        private Builder() {
        }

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

        /**
         * Takes a primitive boolean and stores its string form, so the DTO's segmento field is
         * text, not a flag.
         */
        private Builder segmento(boolean segmento) {
            this.segmento = BooleanToStringUtils.getBooleanAsString(segmento);
            return this;
        }

        private Builder funcionalidade(String funcionalidade) {
            this.funcionalidade = funcionalidade;
            return this;
        }

        /**
         * Creates a new DTO on each call and copies all five builder fields, including any left
         * unset as null.
         */
        private ModeloGrupoElogeoDTO build() {
            ModeloGrupoElogeoDTO dto = new ModeloGrupoElogeoDTO();
            dto.setId(this.id);
            dto.setGrupo(this.grupo);
            dto.setDescricao(this.descricao);
            dto.setSegmento(this.segmento);
            dto.setFuncionalidade(this.funcionalidade);
            return dto;
        }
    }
}
