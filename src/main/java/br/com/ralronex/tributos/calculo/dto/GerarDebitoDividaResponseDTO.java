/*
 * Response holder carrying a single debito id.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class GerarDebitoDividaResponseDTO {

    private Long idDebito;

    /**
     * Builds the DTO through the no-arg constructor and setter, and stores a null idDebito as is.
     */
    public static GerarDebitoDividaResponseDTO build(Long idDebito) {
        GerarDebitoDividaResponseDTO dto = new GerarDebitoDividaResponseDTO();
        dto.setIdDebito(idDebito);
        return dto;
    }
}
