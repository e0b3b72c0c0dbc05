/*
 * Request for a recalculation: a required id and a non-empty cadastros string of at most 400
 * characters, checked when Bean Validation runs.
 */
package br.com.ralronex.tributos.calculo.dto;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import lombok.Data;

@Data
public class RecalculoCadastroDTO {

    @NotNull
    private Long id;

    @NotEmpty
    @Size(max = 400)
    private String cadastros;
}
