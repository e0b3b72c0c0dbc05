/*
 * Converts a ContatoPessoa entity into a flat contact DTO with Lombok-generated accessors. The
 * static from method feeds each entity getter into the nested Builder, whose build copies the
 * collected values onto a new instance through the Lombok setters. Because the Builder's setters
 * and build are private, only code inside this class can fill one.
 */
package br.com.ralronex.tributos.dto.integracaogeomais;

import br.com.ralronex.tributos.domain.ContatoPessoa;

import lombok.Data;

@Data
public class ContatoPessoaGeomaisDTO {
    private Long id;
    /**
     * Filled from the entity's codigo, not from its id.
     */
    private Long sequencia;

    private String nome;
    private String email;
    private String telefoneCelular;
    private String telefoneComercial;
    private String telefoneResidencial;

    public static Builder builder() {
        return new ContatoPessoaGeomaisDTO.Builder();
    }

    /**
     * Each DTO field gets the matching getter's value unchanged, including nulls. A null entity
     * throws NullPointerException at the first getter call.
     */
    public static ContatoPessoaGeomaisDTO from(ContatoPessoa entity) {
        return builder()
                .id(entity.getId())
                .sequencia(entity.getCodigo())
                .nome(entity.getNome())
                .email(entity.getEmail())
                .telefoneCelular(entity.getTelefoneCelular())
                .telefoneComercial(entity.getTelefoneComercial())
                .telefoneResidencial(entity.getTelefoneResidencial())
                .build();
    }

    /**
     * The public builder() lets outside code obtain an instance, but it cannot call these private
     * methods, so from is the only working way to populate one.
     */
    public static final class Builder {
        private Long id;
        private Long sequencia;
        private String nome;
        private String email;
        private String telefoneCelular;
        private String telefoneComercial;
        private String telefoneResidencial;

        private Builder() {}

        private ContatoPessoaGeomaisDTO.Builder id(Long id) {
            this.id = id;
            return this;
        }

        private ContatoPessoaGeomaisDTO.Builder sequencia(Long sequencia) {
            this.sequencia = sequencia;
            return this;
        }

        private ContatoPessoaGeomaisDTO.Builder nome(String nome) {
            this.nome = nome;
            return this;
        }

        private ContatoPessoaGeomaisDTO.Builder email(String email) {
            this.email = email;
            return this;
        }

        private ContatoPessoaGeomaisDTO.Builder telefoneCelular(String telefoneCelular) {
            this.telefoneCelular = telefoneCelular;
            return this;
        }

        private ContatoPessoaGeomaisDTO.Builder telefoneComercial(String telefoneComercial) {
            this.telefoneComercial = telefoneComercial;
            return this;
        }

        private ContatoPessoaGeomaisDTO.Builder telefoneResidencial(String telefoneResidencial) {
            this.telefoneResidencial = telefoneResidencial;
            return this;
        }

        /**
         * Each call creates a fresh DTO, so calling build twice yields two separate objects
         * holding the values set at that moment.
         */
        private ContatoPessoaGeomaisDTO build() {
            ContatoPessoaGeomaisDTO dto = new ContatoPessoaGeomaisDTO();
            dto.setId(this.id);
            dto.setSequencia(this.sequencia);
            dto.setNome(this.nome);
            dto.setEmail(this.email);
            dto.setTelefoneCelular(this.telefoneCelular);
            dto.setTelefoneComercial(this.telefoneComercial);
            dto.setTelefoneResidencial(this.telefoneResidencial);
            return dto;
        }
    }
}
