/*
 * Converts a CadastroImobiliarioTestadaGenerica entity to and from this validated DTO, in both
 * directions. from reads each entity field into the nested Builder, which turns the boolean
 * principal into a string and maps the street entity through LogradouroElogeoDTO.from. build then
 * copies every collected value into a new DTO through its setters. toEntity reverses the copy,
 * parsing principal back into a boolean and attaching a Logradouro the caller supplies instead of
 * converting the nested DTO.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenerica;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.math.BigDecimal;
import java.util.Optional;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@SuppressWarnings({ "ConstantConditions"})
public class CadastroImobiliarioTestadaGenericaElogeoDTO {

    private Long id;

    @NotNull
    private Long codigo;

    @NotNull
    private BigDecimal tamanho = BigDecimal.ZERO;

    private BigDecimal profundidade = BigDecimal.ZERO;

    private String face;

    private BigDecimal valorM2 = BigDecimal.ZERO;

    // Holds the string form of a boolean, written by BooleanToStringUtils.getBooleanAsString and
    // read back by getStringAsBoolean in toEntity.
    @NotNull
    private String principal;

    private String numero;

    @NotNull
    @Valid
    private LogradouroElogeoDTO logradouro;

    public static Builder builder() {
        return new Builder();
    }

    public static CadastroImobiliarioTestadaGenericaElogeoDTO from(CadastroImobiliarioTestadaGenerica entity){
        return builder()
                .id(entity.getId())
                .codigo(entity.getCodigoTestadaGenerica())
                .tamanho(entity.getTamanho())
                .profundidade(entity.getProfundidade())
                .face(entity.getFace())
                .valorM2(entity.getValorM2())
                .principal(entity.getPrincipal())
                .numero(entity.getNumero())
                .logradouro(Optional.ofNullable(entity.getLogradouro())
                        .map(LogradouroElogeoDTO::from)
                        .orElse(null))
                .build();
    }

    public CadastroImobiliarioTestadaGenerica toEntity(Logradouro logradouro) {
        CadastroImobiliarioTestadaGenerica entity = new CadastroImobiliarioTestadaGenerica();
        entity.setId(getId());
        entity.setCodigoTestadaGenerica(getCodigo());
        entity.setTamanho(getTamanho());
        entity.setProfundidade(getProfundidade());
        entity.setFace(getFace());
        entity.setValorM2(getValorM2());
        // When principal is null the setter is skipped, so the new entity keeps whatever principal
        // value its constructor gives it.
        Optional.ofNullable(getPrincipal()).ifPresent(principal -> entity.setPrincipal(BooleanToStringUtils.getStringAsBoolean(principal)));
        entity.setNumero(getNumero());
        // Uses the parameter, not this DTO's logradouro field, so the caller must already hold the
        // matching Logradouro entity.
        entity.setLogradouro(logradouro);

        return entity;
    }

    public static final class Builder {
        private Long id;
        private Long codigo;
        private BigDecimal tamanho = BigDecimal.ZERO;
        private BigDecimal profundidade = BigDecimal.ZERO;
        private String face;
        private BigDecimal valorM2 = BigDecimal.ZERO;
        private String principal;
        private String numero;
        private LogradouroElogeoDTO logradouro;

        /**
         * Private, so builder() is the only way to get an instance.
         */
        private Builder() {
        }

        public Builder id(Long id) {
            this.id = id;
            return this;
        }

        public Builder codigo(Long codigo) {
            this.codigo = codigo;
            return this;
        }

        public Builder tamanho(BigDecimal tamanho) {
            this.tamanho = tamanho;
            return this;
        }

        public Builder profundidade(BigDecimal profundidade) {
            this.profundidade = profundidade;
            return this;
        }

        public Builder face(String face) {
            this.face = face;
            return this;
        }

        public Builder valorM2(BigDecimal valorM2) {
            this.valorM2 = valorM2;
            return this;
        }

        /**
         * Takes a primitive boolean, so the builder can only store a string that
         * getBooleanAsString produced, never null.
         */
        public Builder principal(boolean principal) {
            this.principal = BooleanToStringUtils.getBooleanAsString(principal);
            return this;
        }

        public Builder numero(String numero) {
            this.numero = numero;
            return this;
        }

        public Builder logradouro(LogradouroElogeoDTO logradouro) {
            this.logradouro = logradouro;
            return this;
        }

        /**
         * Copies every field, including the zero defaults, so a builder with nothing set yields
         * zero tamanho, profundidade and valorM2 and null for the rest.
         */
        public CadastroImobiliarioTestadaGenericaElogeoDTO build() {
            CadastroImobiliarioTestadaGenericaElogeoDTO dto = new CadastroImobiliarioTestadaGenericaElogeoDTO();
            dto.setId(id);
            dto.setCodigo(codigo);
            dto.setTamanho(tamanho);
            dto.setProfundidade(profundidade);
            dto.setFace(face);
            dto.setValorM2(valorM2);
            dto.setPrincipal(principal);
            dto.setNumero(numero);
            dto.setLogradouro(logradouro);
            return dto;
        }
    }
}
