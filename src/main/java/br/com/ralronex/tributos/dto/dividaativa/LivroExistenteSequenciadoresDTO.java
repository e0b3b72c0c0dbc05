/*
 * Carries the last sequence, last sheet number and last sheet sequence recorded for an existing
 * book.
 */
package br.com.ralronex.tributos.dto.dividaativa;

import lombok.Data;

@Data
public class LivroExistenteSequenciadoresDTO {

    private Long lastSequencia;

    private Long lastNumeroFolha;

    private Long lastSequenciaFolha;

    /**
     * Sets the three values exactly as given, including null.
     */
    public static LivroExistenteSequenciadoresDTO of(final Long lastSequencia, final Long lastNumeroFolha, final Long lastSequenciaFolha) {
        final LivroExistenteSequenciadoresDTO sequenciadores = new LivroExistenteSequenciadoresDTO();
        sequenciadores.setLastSequencia(lastSequencia);
        sequenciadores.setLastNumeroFolha(lastNumeroFolha);
        sequenciadores.setLastSequenciaFolha(lastSequenciaFolha);
        return sequenciadores;
    }

}
