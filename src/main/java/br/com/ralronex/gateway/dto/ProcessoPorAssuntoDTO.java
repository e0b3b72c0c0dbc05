/*
 * Pairs a process subject with a count, as one row of a per-subject tally.
 */
package br.com.ralronex.gateway.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ProcessoPorAssuntoDTO {

    private String assunto;
    private Long quantidade;

    /**
     * Factory over the no-args constructor and setters; either argument may be null and is stored
     * as given.
     */
    public static ProcessoPorAssuntoDTO of(String assunto, Long quantidade) {
        final ProcessoPorAssuntoDTO dto = new ProcessoPorAssuntoDTO();
        dto.setAssunto(assunto);
        dto.setQuantidade(quantidade);
        return dto;
    }
}
