/*
 * Converts an EnderecoPessoa entity into a Lombok data DTO. from() passes each entity getter into
 * the nested Builder, and build() copies the collected values onto a new DTO through its setters.
 * Nested logradouro, bairro and cidade entities are turned into DTOs by their own from() methods,
 * or left null when the entity has none. The entity's getId() and getCodigo() go to separate
 * fields. The chain can only be driven from inside this class.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.dto.integracaoelogeo.CidadeElogeoDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LogradouroElogeoDTO;

import java.util.Optional;

import lombok.Data;

@Data
public class EnderecoPessoaGeomaisDTO {
    private Long id;
    private Long sequencia;

    private EnderecoTipo tipo;
    private String numero;
    private String complemento;
    private Long cep;

    /**
     * logradouro and cidade reuse the Elogeo DTO types, while bairro uses the Geomais one; each is
     * filled by its class's from().
     */
    private LogradouroElogeoDTO logradouro;
    private BairroGeomaisDTO bairro;
    private CidadeElogeoDTO cidade;

    /**
     * This is public, but a Builder obtained here is of no use outside the class, since its
     * constructor-free API is all private.
     */
    public static Builder builder() {
        return new EnderecoPessoaGeomaisDTO.Builder();
    }

    /**
     * The entity's codigo becomes sequencia, and its getId() becomes id.
     */
    public static EnderecoPessoaGeomaisDTO from(EnderecoPessoa enderecoPessoa) {
        // Each Optional yields null for a missing nested entity, so from() never calls a nested
        // from() with null. Each lambda ignores its argument and calls the getter again.
        return builder()
                .id(enderecoPessoa.getId())
                .sequencia(enderecoPessoa.getCodigo())
                .tipo(enderecoPessoa.getTipoEndereco())
                .numero(enderecoPessoa.getNumero())
                .complemento(enderecoPessoa.getComplemento())
                .cep(enderecoPessoa.getCep())
                .logradouro(Optional.ofNullable(enderecoPessoa.getLogradouro())
                        .map(logradouro -> LogradouroElogeoDTO.from(enderecoPessoa.getLogradouro())).orElse(null))
                .bairro(Optional.ofNullable(enderecoPessoa.getBairro())
                        .map(bairro -> BairroGeomaisDTO.from(enderecoPessoa.getBairro())).orElse(null))
                .cidade(Optional.ofNullable(enderecoPessoa.getCidade())
                        .map(cidade -> CidadeElogeoDTO.from(enderecoPessoa.getCidade())).orElse(null))
                .build();
    }

    /**
     * Its setters and build() are private, so outside code that gets a Builder from builder()
     * cannot set fields or finish it. Fields that are never set stay null.
     */
    public static final class Builder {
        /**
         * These fields match the DTO's one-to-one, so a new DTO field needs a field here, a setter
         * and an assignment in build().
         */
        private Long id;
        private Long sequencia;
        private EnderecoTipo tipo;
        private String numero;
        private String complemento;
        private Long cep;
        private LogradouroElogeoDTO logradouro;
        private BairroGeomaisDTO bairro;
        private CidadeElogeoDTO cidade;

        /**
         * Private, so builder() is the only way to get an instance.
         */
        private Builder() {}

        /**
         * Each setter overwrites the stored value and returns the same builder for chaining, so
         * setting a field twice keeps the last value.
         */
        private EnderecoPessoaGeomaisDTO.Builder id(Long id) {
            this.id = id;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder sequencia(Long sequencia) {
            this.sequencia = sequencia;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder tipo(EnderecoTipo tipo) {
            this.tipo = tipo;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder numero(String numero) {
            this.numero = numero;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder complemento(String complemento) {
            this.complemento = complemento;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder cep(Long cep) {
            this.cep = cep;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder logradouro(LogradouroElogeoDTO logradouro) {
            this.logradouro = logradouro;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder bairro(BairroGeomaisDTO bairro) {
            this.bairro = bairro;
            return this;
        }

        private EnderecoPessoaGeomaisDTO.Builder cidade(CidadeElogeoDTO cidade) {
            this.cidade = cidade;
            return this;
        }

        /**
         * Assigns every field, including null ones, so the DTO mirrors the builder state exactly.
         */
        private EnderecoPessoaGeomaisDTO build() {
            // A fresh DTO is created per call, so two build() calls on one builder give separate
            // objects with equal field values.
            EnderecoPessoaGeomaisDTO dto = new EnderecoPessoaGeomaisDTO();
            dto.setId(this.id);
            dto.setSequencia(this.sequencia);
            dto.setTipo(this.tipo);
            dto.setNumero(this.numero);
            dto.setComplemento(this.complemento);
            dto.setCep(this.cep);
            dto.setLogradouro(this.logradouro);
            dto.setBairro(this.bairro);
            dto.setCidade(this.cidade);
            return dto;
        }
    }
}
