/*
 * Jackson-mapped holder for an external user, ignoring unknown JSON properties.
 */
package br.com.ralronex.console.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An external (citizen) user listed by the painel API.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsuarioExternoDTO {

    private UUID id;

    private String username;

    private String nome;

    private String email;

    /**
     * One field for either a CPF or a CNPJ, unlike UsuarioDTO, which has cpf only.
     */
    private String cpfCnpj;

    private Boolean ativo;
}
