/*
 * Pairs an inconsistency message with the idDivida and tributo it concerns.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class InconsistenciaCalculoDTO {

    private Long idDivida;

    private String tributo;

    private String message;

}
