/*
 * Maps a LogradouroTestada entity into a transfer object, resolving its distrito, setor and quadra
 * codes from the linked SetorQuadra and nesting converted logradouro and cidade DTOs. The static
 * from method feeds a Builder, whose build copies the values into a new instance through the
 * Lombok setters. The Builder has no method for caracteristicas, so that list stays empty unless
 * it is set on the DTO afterwards.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.LadoQuadra;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class LogradouroTestadaElogeoDTO {

    /**
     * Checked only when bean validation runs on this object; the Builder itself accepts a null id.
     */
    @NotNull
    private Long id;
    
    private String distrito;
    private String setor;
    private String quadra;
    private String faceQuadra;
    private LadoQuadra lado;
    /**
     * Holds the text form of a boolean flag, produced by BooleanToStringUtils in the Builder.
     */
    private String exclusaoLogica;

    private LogradouroElogeoDTO logradouro;
    private CidadeElogeoDTO cidade;
    
    /**
     * Not touched by the Builder, so DTOs made through from or build start with this empty list.
     */
    private List<BoletimElogeoDTO> caracteristicas = new ArrayList<>();

    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * entity is dereferenced by getId before the Optional chains run, so those chains return null
     * only when getSetorQuadra or the chosen code is null. A missing SetorQuadra therefore leaves
     * distrito, setor and quadra null without failing. The logradouro, by contrast, must be
     * non-null, since getCidade is called on it directly.
     */
    public static LogradouroTestadaElogeoDTO from(LogradouroTestada entity) {
        return LogradouroTestadaElogeoDTO.builder()
                .id(entity.getId())
                .distrito(Optional.ofNullable(entity)
                        .map(LogradouroTestada::getSetorQuadra)
                        .map(SetorQuadra::getCodigoDistrito)
                        .orElse(null))
                .setor(Optional.ofNullable(entity)
                        .map(LogradouroTestada::getSetorQuadra)
                        .map(SetorQuadra::getCodigoSetor)
                        .orElse(null))
                .quadra(Optional.ofNullable(entity)
                        .map(LogradouroTestada::getSetorQuadra)
                        .map(SetorQuadra::getQuadra)
                        .orElse(null))
                .faceQuadra(entity.getFaceQuadra())
                .lado(entity.getLado())
                .exclusaoLogica(entity.getExclusaoLogica())
                .logradouro(LogradouroElogeoDTO.from(entity.getLogradouro()))
                .cidade(CidadeElogeoDTO.from(entity.getLogradouro().getCidade()))
        .build();
    }

    public static final class Builder {
        private Long id;
        private String distrito;
        private String setor;
        private String quadra;
        private String faceQuadra;
        private LadoQuadra lado;
        private String exclusaoLogica;
        private LogradouroElogeoDTO logradouro;
        private CidadeElogeoDTO cidade;

        private Builder() {}

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder distrito(String distrito) {
            this.distrito = distrito;
            return this;
        }

        public Builder setor(String setor) {
            this.setor = setor;
            return this;
        }

        public Builder quadra(String quadra) {
            this.quadra = quadra;
            return this;
        }

        public Builder faceQuadra(String faceQuadra) {
            this.faceQuadra = faceQuadra;
            return this;
        }

        public Builder lado(LadoQuadra lado) {
            this.lado = lado;
            return this;
        }

        // Stored as its string representation
        public Builder exclusaoLogica(boolean exclusaoLogicao) {
            // The primitive parameter is converted once here, so build copies the
            // already-converted string.
            exclusaoLogica = BooleanToStringUtils.getBooleanAsString(exclusaoLogicao);
            return this;
        }

        public Builder logradouro(LogradouroElogeoDTO logradouro) {
            this.logradouro = logradouro;
            return this;
        }

        public Builder cidade(CidadeElogeoDTO cidade) {
            this.cidade = cidade;
            return this;
        }

        /**
         * Copies each collected field; caracteristicas is not among them and keeps the new DTO's
         * default list.
         */
        public LogradouroTestadaElogeoDTO build() {
            LogradouroTestadaElogeoDTO dto = new LogradouroTestadaElogeoDTO();
            dto.setId(id);
            dto.setDistrito(distrito);
            dto.setSetor(setor);
            dto.setQuadra(quadra);
            dto.setFaceQuadra(faceQuadra);
            dto.setLado(lado);
            dto.setExclusaoLogica(exclusaoLogica);
            dto.setLogradouro(logradouro);
            dto.setCidade(cidade);
            return dto;
        }
    }
}
