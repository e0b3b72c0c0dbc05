/*
 * Mutable holder for one item's result in a CIB response, with a nested type pairing each failure
 * code with its affected field names.
 */
package br.com.ralronex.tributos.dto.lotecib;

import java.util.List;

import lombok.Data;

@Data
public class ResultadoItemRespostaCibDTO {

    private String inscricaoImobiliaria;
    private String operacao;
    private Boolean efetivado;
    private List<FalhaRespostaCibDTO> falhas;

    @Data
    public static class FalhaRespostaCibDTO {
        private String codigoFalha;
        private List<String> camposFalha;
    }

}
