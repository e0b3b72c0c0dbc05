/*
 * Pairs an identifier with a text value for one segment.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class BoletimSegmentoDTO {

    private String identificador;

    private String valor;

    private Long segmento;

}
