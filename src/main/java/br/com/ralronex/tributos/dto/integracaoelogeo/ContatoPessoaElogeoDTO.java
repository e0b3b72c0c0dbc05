/*
 * Turns a ContatoPessoa entity into a contact DTO and marks whether it is the person's main
 * contact. The public static from method is the only working way in: the Builder's setters and
 * build are private, so only code inside this class can chain them. The entity's codigo becomes
 * sequencia, and it is also compared with the principal code supplied by the caller.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.ContatoPessoa;

import java.util.Objects;

import lombok.Data;

@Data
public class ContatoPessoaElogeoDTO {

    private Long id;
    private Long sequencia;
    private String nome;
    private String email;
    private String telefoneCelular;
    private String telefoneComercial;
    private String telefoneResidencial;
    /**
     * Holds "S" when this contact's codigo equals the principal code passed to from, and "N"
     * otherwise.
     */
    private String principal;

    public static Builder builder() {
        return new Builder();
    }

    public static ContatoPessoaElogeoDTO from (ContatoPessoa entity, Long codigoContatoPrincipal) {
        return builder()
                .id(entity.getId())
                .sequencia(entity.getCodigo())
                .nome(entity.getNome())
                .email(entity.getEmail())
                .telefoneCelular(entity.getTelefoneCelular())
                .telefoneComercial(entity.getTelefoneComercial())
                .telefoneResidencial(entity.getTelefoneResidencial())
                .principal(Objects.equals(entity.getCodigo(), codigoContatoPrincipal) ? "S" : "N")
                .build();
    }

    public static final class Builder {
        private Long id;
        private Long sequencia;
        private String nome;
        private String email;
        private String telefoneCelular;
        private String telefoneComercial;
        private String telefoneResidencial;
        private String principal;

        private Builder() {
        }

        /**
         * Private, so builder() is public but returns an object whose methods are callable only
         * inside this DTO class.
         */
        private Builder id(Long id) {
            this.id = id;
            return this;
        }

        private Builder sequencia(Long sequencia) {
            this.sequencia = sequencia;
            return this;
        }

        private Builder nome(String nome) {
            this.nome = nome;
            return this;
        }

        private Builder email(String email) {
            this.email = email;
            return this;
        }

        private Builder telefoneCelular(String telefoneCelular) {
            this.telefoneCelular = telefoneCelular;
            return this;
        }

        private Builder telefoneComercial(String telefoneComercial) {
            this.telefoneComercial = telefoneComercial;
            return this;
        }

        private Builder telefoneResidencial(String telefoneResidencial) {
            this.telefoneResidencial = telefoneResidencial;
            return this;
        }

        private Builder principal(String principal) {
            this.principal = principal;
            return this;
        }

        /**
         * Copies every collected field into a fresh DTO. Any field left unset stays null.
         */
        private ContatoPessoaElogeoDTO build() {
            ContatoPessoaElogeoDTO dto = new ContatoPessoaElogeoDTO();
            dto.setId(id);
            dto.setSequencia(sequencia);
            dto.setNome(nome);
            dto.setEmail(email);
            dto.setTelefoneCelular(telefoneCelular);
            dto.setTelefoneComercial(telefoneComercial);
            dto.setTelefoneResidencial(telefoneResidencial);
            dto.setPrincipal(principal);
            return dto;
        }
    }

}
