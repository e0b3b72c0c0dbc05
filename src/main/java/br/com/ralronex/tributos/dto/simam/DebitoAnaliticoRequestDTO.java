/*
 * Carries the filters for a detailed debit query: file id, date range, search text and a flag for
 * differences only.
 */
package br.com.ralronex.tributos.dto.simam;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DebitoAnaliticoRequestDTO {

    private Integer idArquivo;
    private LocalDate dataInicial;
    private LocalDate dataFinal;
    private String searchInfo;
    /**
     * The only constructor sets every field, so this initializer never takes effect.
     */
    private boolean comDiferenca = false;
}
