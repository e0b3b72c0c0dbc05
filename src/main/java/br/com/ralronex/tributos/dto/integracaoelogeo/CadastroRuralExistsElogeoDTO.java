/*
 * Carries one nullable Boolean telling whether a rural registration was found.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import lombok.Data;

@Data
public class CadastroRuralExistsElogeoDTO {

    private Boolean cadastroLocalizado;
}
