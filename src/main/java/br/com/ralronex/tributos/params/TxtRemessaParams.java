/*
 * Bean-validated parameters: idProtestoRemessa must be non-null, while dataEmissao may be null.
 */
package br.com.ralronex.tributos.params;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class TxtRemessaParams {
    @NotNull(message = "O id do protesto não deve ser nulo")
    private Long idProtestoRemessa;

    private LocalDate dataEmissao;
}
