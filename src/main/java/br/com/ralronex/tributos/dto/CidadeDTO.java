/*
 * Converts between the Cidade entity and a flat DTO, copying id, idUnico and descricao directly
 * and mapping uf to and from the entity's unidadeFederacao. toEntity and from are inverse
 * field-by-field copies. The hand-written Builder gathers the same four fields, and build passes
 * them through the DTO's setters, so any field not set stays null.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Cidade;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
@Setter
@Getter
public class CidadeDTO {

    private Long id;

    private Long idUnico;

    private String descricao;

    private String uf;

    /**
     * Builds a new entity on each call and copies all four values, null ones included.
     */
    public Cidade toEntity() {
        final var cidade = new Cidade();
        cidade.setId(this.id);
        cidade.setIdUnico(this.idUnico);
        cidade.setDescricao(this.descricao);
        cidade.setUnidadeFederacao(this.uf);
        return cidade;
    }

    /**
     * Reads from cidade without a null check, so a null argument throws NullPointerException.
     */
    public static CidadeDTO from(Cidade cidade) {
        final var cidadeDTO = new CidadeDTO();
        cidadeDTO.setId(cidade.getId());
        cidadeDTO.setIdUnico(cidade.getIdUnico());
        cidadeDTO.setDescricao(cidade.getDescricao());
        cidadeDTO.setUf(cidade.getUnidadeFederacao());
        return cidadeDTO;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Long id;
        private Long idUnico;
        private String descricao;
        private String uf;

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder idUnico(Long idUnico) {
            this.idUnico = idUnico;
            return this;
        }

        public Builder descricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        public Builder uf(String uf) {
            this.uf = uf;
            return this;
        }

        /**
         * Each call creates a new DTO, so one builder can produce several separate instances with
         * the same values.
         */
        public CidadeDTO build() {
            final var cidadeDTO = new CidadeDTO();
            cidadeDTO.setId(id);
            cidadeDTO.setIdUnico(idUnico);
            cidadeDTO.setDescricao(descricao);
            cidadeDTO.setUf(uf);
            return cidadeDTO;
        }
    }
}
