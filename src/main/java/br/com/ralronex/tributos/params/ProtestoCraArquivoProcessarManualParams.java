/*
 * Parameters for processing a CRA file manually: the file date and the file type, which must both
 * be non-null for Bean Validation to pass.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.enums.TipoArquivoCra;

import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class ProtestoCraArquivoProcessarManualParams {

    @NotNull(message = "A data do arquivo não deve ser nula")
    private LocalDate dataArquivo;

    @NotNull(message = "O tipo do arquivo não deve ser nulo")
    private TipoArquivoCra tipoArquivo;
}
