/*
 * Response holding the error and success counts of an expired-permit update run.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

@NoArgsConstructor
@Data
public class AtualizaAlvaraVencidoMobiliarioResponseDTO {

    Integer qtdErros;
    Integer qtdSucesso;

    /**
     * Stores both counts as given, nulls included.
     */
    public static AtualizaAlvaraVencidoMobiliarioResponseDTO of(Integer qtdErros, Integer qtdSucesso) {
        var dto = new AtualizaAlvaraVencidoMobiliarioResponseDTO();
        dto.setQtdErros(qtdErros);
        dto.setQtdSucesso(qtdSucesso);
        return dto;
    }
}
