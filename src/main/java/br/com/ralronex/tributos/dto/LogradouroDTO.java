/*
 * Maps between the Logradouro entity and a flat transfer object. from copies entity fields,
 * including the city's id and idUnico, through the hand-written Builder. toEntity rebuilds an
 * entity whose Cidade carries only an id, taken from idCidade or else from the nested cidade.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;

import java.util.Objects;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LogradouroDTO {

    private Long id;
    private String descricao;
    private Long idCidade;
    private Long idUnico;
    private Long idCidadeUnico;
    private Long logradouro;
    /**
     * Neither from nor the Builder fills this; toEntity reads its id only when idCidade is null.
     */
    private CidadeDTO cidade;
    private String tipoLogradouroDescricao;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * A null entity gives a null result. Otherwise entity.getCidade() must be non-null, or the two
     * city lookups throw NullPointerException.
     */
    public static LogradouroDTO from(Logradouro entity) {
        if (Objects.isNull(entity)) {
            return null;
        }
        return LogradouroDTO.builder()
                .id(entity.getId())
                .idUnico(entity.getIdUnico())
                .descricao(entity.getDescricao())
                .idCidade(entity.getCidade().getId())
                .idCidadeUnico(entity.getCidade().getIdUnico())
                .logradouro(entity.getLogradouro())
                .tipoLogradouroDescricao(entity.getTipoLogradouroDescricao())
                .build();
    }

    /**
     * Empty when cidade is null or its id is null, because map turns a null result into an empty
     * Optional.
     */
    private Optional<Long> getIdCidadeFromDTO() {
        return Optional.ofNullable(this.getCidade())
                .map(CidadeDTO::getId);
    }

    /**
     * Only id, descricao, logradouro and the city id are copied; idUnico, idCidadeUnico and
     * tipoLogradouroDescricao stay unset on the returned entity.
     */
    public Logradouro toEntity() {
        Cidade cidade = new Cidade();
        // idCidade=3 with cidade.id=7 gives 3; idCidade=null with cidade.id=7 gives 7; both null
        // gives null, and a Cidade is still attached.
        Long idCidade = Optional.ofNullable(this.getIdCidade())
                .or(this::getIdCidadeFromDTO)
                .orElse(null);
        cidade.setId(idCidade);
        Logradouro entity = new Logradouro();
        entity.setId(this.getId());
        entity.setCidade(cidade);
        entity.setDescricao(this.getDescricao());
        entity.setLogradouro(this.getLogradouro());
        return entity;
    }

    /**
     * Each setter returns this same Builder; build copies every gathered field into a new
     * LogradouroDTO, leaving cidade null.
     */
    public static final class Builder {
        private Long id;
        private String descricao;
        private Long idCidade;
        private Long idUnico;
        private Long idCidadeUnico;
        private Long logradouro;
        private String tipoLogradouroDescricao;

        private Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder descricao(String descricao) {
            this.descricao = descricao;
            return this;
        }

        public Builder tipoLogradouroDescricao(String tipoLogradouroDescricao) {
            this.tipoLogradouroDescricao = tipoLogradouroDescricao;
            return this;
        }

        public Builder idCidade(Long idCidade) {
            this.idCidade = idCidade;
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

        public Builder logradouro(Long logradouro) {
            this.logradouro = logradouro;
            return this;
        }

        public LogradouroDTO build() {
            LogradouroDTO logradouroDTO = new LogradouroDTO();
            logradouroDTO.setId(this.id);
            logradouroDTO.setDescricao(this.descricao);
            logradouroDTO.setIdCidade(this.idCidade);
            logradouroDTO.setIdUnico(this.idUnico);
            logradouroDTO.setIdCidadeUnico(this.idCidadeUnico);
            logradouroDTO.setLogradouro(this.logradouro);
            logradouroDTO.setTipoLogradouroDescricao(this.tipoLogradouroDescricao);
            return logradouroDTO;
        }
    }
}
