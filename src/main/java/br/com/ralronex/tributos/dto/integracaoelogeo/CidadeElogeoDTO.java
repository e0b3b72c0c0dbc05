/*
 * Turns a Cidade entity into a flat DTO through a builder whose constructor is private, so
 * instances come from from or builder(). Lombok @Data supplies the getters, setters, equals,
 * hashCode and toString that build relies on.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Cidade;

import lombok.Data;

@Data
public class CidadeElogeoDTO {

    private Long id;
    private String nome;
    private Long codigoIbge;
    private String uf;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The entity's descricao is stored as nome and its unidade federação as uf. A null entity
     * throws NullPointerException at the first getter.
     */
    public static CidadeElogeoDTO from(Cidade entity) {
        return builder().id(entity.getId())
                .descricao(entity.getDescricao())
                .codigoIbge(entity.getCodigoIbge())
                .uf(entity.getUnidadeFederacao())
                .build();
    }

    public static final class Builder {
        private Long id;
        private String nome;
        private String uf;
        private Long codigoIbge;

        private Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        /**
         * Fills nome even though the method is called descricao, matching the entity field that
         * from passes in.
         */
        public Builder descricao(String descricao) {
            this.nome = descricao;
            return this;
        }

        public Builder codigoIbge(Long codigoIbge) {
            this.codigoIbge = codigoIbge;
            return this;
        }

        public Builder uf(String uf) {
            this.uf = uf;
            return this;
        }

        /**
         * Each call creates a new DTO, so one builder can produce several separate copies. Fields
         * that were never set stay null.
         */
        public CidadeElogeoDTO build() {
            CidadeElogeoDTO cidadeDTO = new CidadeElogeoDTO();
            cidadeDTO.setId(this.id);
            cidadeDTO.setNome(this.nome);
            cidadeDTO.setUf(this.uf);
            cidadeDTO.setCodigoIbge(this.codigoIbge);
            return cidadeDTO;
        }
    }
}
