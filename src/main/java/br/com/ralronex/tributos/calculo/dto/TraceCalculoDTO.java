/*
 * Holds an identifier, an expression, that expression with values filled in, and a Double result.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class TraceCalculoDTO {
    private String identificador;
    private String expressao;
    private String expressaoComValores;
    private Double valorFinal;
}
