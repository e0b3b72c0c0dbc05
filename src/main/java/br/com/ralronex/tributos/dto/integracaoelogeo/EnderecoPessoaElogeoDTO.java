/*
 * Flattens a person's address (EnderecoPessoa) into a DTO for the Elogeo integration. from chains
 * the nested Builder with the entity's values and marks whether this address is the principal one
 * by comparing its code to a code passed in by the caller. It converts street, neighbourhood and
 * city through their own DTO from methods. build then fills the DTO through its setters.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.core.enumerable.common.EnderecoTipo;
import br.com.ralronex.tributos.domain.EnderecoPessoa;

import java.util.Objects;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
public class EnderecoPessoaElogeoDTO {

    private Long id;
    /**
     * Filled from the entity's codigo, which is the same value compared against the principal
     * address code.
     */
    private Long sequencia;
    private EnderecoTipo tipo;
    private String numero;
    private String complemento;
    private Long cep;
    /**
     * Holds "S" or "N" when the DTO is built by from.
     */
    private String principal;
    private LogradouroElogeoDTO logradouro;
    private BairroElogeoDTO bairro;
    private CidadeElogeoDTO cidade;

    /**
     * Every builder method, build included, is private, so although builder() is public, only code
     * inside EnderecoPessoaElogeoDTO can chain and finish a Builder, and from is that code.
     */
    @NoArgsConstructor(access = AccessLevel.PRIVATE)
    public final static class Builder {
        private Long id;
        private Long sequencia;
        private EnderecoTipo tipo;
        private String numero;
        private String complemento;
        private Long cep;
        private String principal;
        private LogradouroElogeoDTO logradouro;
        private BairroElogeoDTO bairro;
        private CidadeElogeoDTO cidade;

        private Builder id(Long id) {
            this.id = id;
            return this;
        }

        private Builder sequencia(Long sequencia) {
            this.sequencia = sequencia;
            return this;
        }

        private Builder tipo(EnderecoTipo tipo) {
            this.tipo = tipo;
            return this;
        }

        private Builder numero(String numero) {
            this.numero = numero;
            return this;
        }

        private Builder complemento(String complemento) {
            this.complemento = complemento;
            return this;
        }

        private Builder principal(String principal) {
            this.principal = principal;
            return this;
        }

        private Builder cep(Long cep) {
            this.cep = cep;
            return this;
        }

        private Builder logradouro(LogradouroElogeoDTO logradouro) {
            this.logradouro = logradouro;
            return this;
        }

        private Builder bairro(BairroElogeoDTO bairro) {
            this.bairro = bairro;
            return this;
        }

        private Builder cidade(CidadeElogeoDTO cidade) {
            this.cidade = cidade;
            return this;
        }

        /**
         * Creates a new DTO on each call, so one Builder could yield several independent instances
         * with the same values.
         */
        private EnderecoPessoaElogeoDTO build() {
            var dto = new EnderecoPessoaElogeoDTO();
            dto.setId(id);
            dto.setSequencia(sequencia);
            dto.setTipo(tipo);
            dto.setNumero(numero);
            dto.setComplemento(complemento);
            dto.setCep(cep);
            dto.setPrincipal(principal);
            dto.setLogradouro(logradouro);
            dto.setBairro(bairro);
            dto.setCidade(cidade);
            return dto;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Example: an entity with codigo 3 gives principal "S" when codigoEnderecoPrincipal is 3 and
     * "N" when it is 5, and Objects.equals also yields "S" when both are null. A missing
     * logradouro, bairro or cidade leaves that field null instead of calling the nested from.
     */
    public static EnderecoPessoaElogeoDTO from(EnderecoPessoa entity, Long codigoEnderecoPrincipal) {
        return EnderecoPessoaElogeoDTO.builder()
                .id(entity.getId())
                .sequencia(entity.getCodigo())
                .tipo(entity.getTipoEndereco())
                .numero(entity.getNumero())
                .complemento(entity.getComplemento())
                .cep(entity.getCep())
                .principal(Objects.equals(entity.getCodigo(), codigoEnderecoPrincipal) ? "S" : "N")
                .logradouro(Optional.ofNullable(entity.getLogradouro()).map(logradouro -> LogradouroElogeoDTO.from(entity.getLogradouro())).orElse(null))
                .bairro(Optional.ofNullable(entity.getBairro()).map(bairro -> BairroElogeoDTO.from(entity.getBairro())).orElse(null))
                .cidade(Optional.ofNullable(entity.getCidade()).map(cidade -> CidadeElogeoDTO.from(entity.getCidade())).orElse(null))
                .build();
    }
}
