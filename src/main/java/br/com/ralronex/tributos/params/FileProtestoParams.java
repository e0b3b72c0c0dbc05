/*
 * Request parameters naming a protest and a reference date, both required when Bean Validation
 * runs.
 */
package br.com.ralronex.tributos.params;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FileProtestoParams {

    @NotNull(message = "O id do protesto não deve ser nulo")
    private Long idProtesto;

    @NotNull(message = "A data de referência não deve ser nula")
    private LocalDate dataReferencia;
}
