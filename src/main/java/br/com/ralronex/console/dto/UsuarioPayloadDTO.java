/*
 * Jackson-mapped holder of a user's account data plus the ids of its groups; unknown JSON
 * properties are ignored.
 */
package br.com.ralronex.console.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user as the console serves it for synchronization, with its groups.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UsuarioPayloadDTO {

    private UUID id;

    private String username;

    private String nome;

    private String email;

    private String cpf;

    private Boolean ativo;

    /**
     * Holds group ids, not GrupoDTO objects, and is an empty list after the no-argument
     * constructor.
     */
    private List<UUID> grupos = new ArrayList<>();
}
