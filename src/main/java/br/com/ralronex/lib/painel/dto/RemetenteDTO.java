package br.com.ralronex.lib.painel.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A sender (remetente) registered in the painel, used as the sender of e-mail notifications.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class RemetenteDTO {

    private UUID id;

    private String nome;

    private String email;
}
