/*
 * Holds one grouping-type string, with Lombok accessors and equality.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class TipoAgrupamentoDTO {

    private String tipoAgrupamento;

    public TipoAgrupamentoDTO() {
    }
}
