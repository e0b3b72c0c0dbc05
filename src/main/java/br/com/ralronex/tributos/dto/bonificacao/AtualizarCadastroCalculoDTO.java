/*
 * Update request carrying a new consecutive-years count and a reason; validation rejects a null
 * count or a blank reason.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AtualizarCadastroCalculoDTO {

    @NotNull
    private Long anosConsecutivos;

    @NotBlank
    private String motivo;
}
