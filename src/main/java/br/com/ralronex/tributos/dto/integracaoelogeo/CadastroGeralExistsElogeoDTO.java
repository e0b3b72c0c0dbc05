/*
 * Holds a single nullable Boolean, exposed through Lombok-generated accessors.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import lombok.Data;

@Data
public class CadastroGeralExistsElogeoDTO {

    private Boolean cadastroLocalizado;
}
