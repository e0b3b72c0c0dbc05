/*
 * Maps a property's street frontage between the CadastroImobiliarioTestada entity and a transfer
 * form in which the principal and used-for-calculation flags are strings. from goes through a
 * private builder that stringifies both flags and converts the linked frontage section when one
 * exists. toEntity parses the flags back and takes a LogradouroTestada that the caller has already
 * resolved. The caller can find that section's id with getSecaoId.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import java.math.BigDecimal;
import java.util.Optional;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

@Data
public class CadastroImobiliarioTestadaElogeoDTO {

    @NotNull
    @Getter @Setter
    private BigDecimal tamanho;

    @Getter @Setter
    private BigDecimal tamanhoAdicional;

    @Getter @Setter
    private String numero;

    /**
     * Required for validation, yet toEntity still tolerates a null here by skipping it.
     */
    @NotNull
    @Getter @Setter
    private String principal;

    @Getter @Setter
    private String utilizaParaCalculo;

    /**
     * Bean validation cascades into the section, and toEntity takes the resolved section from its
     * argument rather than from this field.
     */
    @NotNull
    @Getter @Setter
    @Valid
    private LogradouroTestadaElogeoDTO secao;

    /**
     * Private, so from is the only place this class assembles instances through the builder.
     */
    private static Builder builder() {
        return new Builder();
    }

    /**
     * A missing LogradouroTestada yields a null secao, which fails the NotNull constraint if the
     * DTO is validated afterwards.
     */
    public static CadastroImobiliarioTestadaElogeoDTO from(final CadastroImobiliarioTestada entity) {
        return builder()
                .tamanho(entity.getTamanhoTestada())
                .tamanhoAdicional(entity.getTamanhoAdicional())
                .numero(entity.getNumero())
                .principal(entity.getPrincipal())
                .utilizaParaCalculo(entity.getUtilizaParaCalculo())
                .secao(Optional.ofNullable(entity.getLogradouroTestada())
                        .map(LogradouroTestadaElogeoDTO::from)
                        .orElse(null))
                .build();
    }

    /**
     * Reads secao directly, so calling this on a DTO without a section throws
     * NullPointerException.
     */
    public Long getSecaoId() {
        return secao.getId();
    }

    /**
     * Sets no id and does not read the secao DTO; the caller passes the section entity instead,
     * usually looked up through getSecaoId.
     */
    public CadastroImobiliarioTestada toEntity(final LogradouroTestada logradouroTestada) {
        final var entity = new CadastroImobiliarioTestada();
        entity.setTamanhoTestada(getTamanho());
        entity.setTamanhoAdicional(getTamanhoAdicional());
        entity.setNumero(getNumero());
        // Null flags are skipped, leaving the entity's defaults in place for principal and
        // utilizaParaCalculo.
        Optional.ofNullable(getPrincipal()).ifPresent(p -> entity.setPrincipal(BooleanToStringUtils.getStringAsBoolean(p)));
        Optional.ofNullable(getUtilizaParaCalculo()).ifPresent(u -> entity.setUtilizaParaCalculo(BooleanToStringUtils.getStringAsBoolean(u)));
        entity.setLogradouroTestada(logradouroTestada);
        return entity;
    }


    /**
     * Mirrors the DTO fields one for one; both flag setters take booleans and store their string
     * form through BooleanToStringUtils.
     */
    private static final class Builder {
        private BigDecimal tamanho;
        private BigDecimal tamanhoAdicional;
        private String numero;
        private String principal;
        private String utilizaParaCalculo;
        private LogradouroTestadaElogeoDTO secao;

        private Builder() {
        }

        public Builder tamanho(final BigDecimal tamanho) {
            this.tamanho = tamanho;
            return this;
        }

        public Builder tamanhoAdicional(final BigDecimal tamanhoAdicional) {
            this.tamanhoAdicional = tamanhoAdicional;
            return this;
        }

        public Builder numero(final String numero) {
            this.numero = numero;
            return this;
        }

        public Builder principal(final boolean principal) {
            this.principal = BooleanToStringUtils.getBooleanAsString(principal);
            return this;
        }

        public Builder utilizaParaCalculo(final boolean utilizaParaCalculo) {
            this.utilizaParaCalculo = BooleanToStringUtils.getBooleanAsString(utilizaParaCalculo);
            return this;
        }

        public Builder secao(final LogradouroTestadaElogeoDTO secao) {
            this.secao = secao;
            return this;
        }

        public CadastroImobiliarioTestadaElogeoDTO build() {
            final var dto = new CadastroImobiliarioTestadaElogeoDTO();
            dto.setTamanho(tamanho);
            dto.setTamanhoAdicional(tamanhoAdicional);
            dto.setNumero(numero);
            dto.setPrincipal(principal);
            dto.setUtilizaParaCalculo(utilizaParaCalculo);
            dto.setSecao(secao);
            return dto;
        }
    }
}
