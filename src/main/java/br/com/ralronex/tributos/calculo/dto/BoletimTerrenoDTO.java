/*
 * Pairs an identifier with a text value, with no segment number.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class BoletimTerrenoDTO {

    private String identificador;

    private String valor;

}
