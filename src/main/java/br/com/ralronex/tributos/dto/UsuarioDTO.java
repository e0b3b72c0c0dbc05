package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Carries a user name.
 */
@Data
@NoArgsConstructor
public class UsuarioDTO {

    private String usuario;

}
