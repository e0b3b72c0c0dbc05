/*
 * Carries a filter, a segment and a trace flag.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class ParametroCalculoDTO {
    private String filtro;
    private Long segmento;
    /**
     * Starts as false when not set.
     */
    private Boolean traceAtivo = Boolean.FALSE;
}
