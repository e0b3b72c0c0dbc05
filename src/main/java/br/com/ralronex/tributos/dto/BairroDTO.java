/*
 * Converts neighbourhood data between the Bairro entity and a flat DTO. from reads the entity's
 * own fields plus its Cidade's id and idUnico, and passes them through the hand-written Builder.
 * toEntity goes the other way: it builds a fresh Cidade holding only those two ids and attaches it
 * to a new Bairro.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;

import lombok.Data;

@Data
public class BairroDTO {

	private Long id;

	private Long bairro;

	private Long idCidade;

	private String descricao;

	private Long idUnico;

	private Long idCidadeUnico;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The entity and its Cidade must be non-null; a missing Cidade throws NullPointerException at
     * getCidade().getId().
     */
    public static BairroDTO from(Bairro entity) {
        return builder().id(entity.getId()).bairro(entity.getBairro())
                .idUnico(entity.getIdunico()).descricao(entity.getDescricao())
                .idCidade(entity.getCidade().getId()).idCidadeUnico(entity.getCidade().getIdUnico())
                .build();
    }

    public Bairro toEntity() {
        // The new Cidade gets only id and idUnico, and its other fields keep their defaults, so it
        // acts as a reference to a city rather than a full copy.
        Cidade cidade = new Cidade();
        cidade.setId(this.getIdCidade());
        cidade.setIdUnico(this.getIdCidadeUnico());

        Bairro entity = new Bairro();
        entity.setId(this.getId());
        entity.setBairro(this.getBairro());
        entity.setDescricao(this.getDescricao());
        entity.setIdunico(this.getIdUnico());
        entity.setCidade(cidade);

        return entity;
    }

    /**
     * Each setter stores one value and returns the same builder so calls can be chained; any value
     * never set reaches the DTO as null.
     */
    public static final class Builder {
        private Long id;
        private Long bairro;
        private Long idCidade;
        private String descricao;
        private Long idUnico;
        private Long idCidadeUnico;

        private Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder bairro(Long bairro) {
            this.bairro = bairro;
            return this;
        }

        public Builder idCidade(Long idCidade) {
            this.idCidade = idCidade;
            return this;
        }

        public Builder descricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        public Builder idUnico(Long idUnico) {
            this.idUnico = idUnico;
            return this;
        }
        public Builder idCidadeUnico(Long idCidadeUnico) {
            this.idCidadeUnico = idCidadeUnico;
            return this;
        }

        public BairroDTO build() {
            BairroDTO bairroDTO = new BairroDTO();
            bairroDTO.setId(this.id);
            bairroDTO.setBairro(this.bairro);
            bairroDTO.setIdCidade(this.idCidade);
            bairroDTO.setDescricao(this.descricao);
            bairroDTO.setIdUnico(this.idUnico);
            bairroDTO.setIdCidadeUnico(this.idCidadeUnico);
            return bairroDTO;
        }

    }

}
