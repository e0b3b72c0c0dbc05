/*
 * Remittance file parameters: the remittance id is required on validation, while the reference
 * date may stay null.
 */
package br.com.ralronex.tributos.params;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class FileProtestosRemessaParams {

    @NotNull(message = "O id da remessa não deve ser nulo")
    private Long idRemessa;

    private LocalDate dataReferencia;
}
