/*
 * Plain Lombok holder of a response's value, identifier, reference and alternative value.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class RespostaDTO {
    private String valor;
    private String identificador;
    private Long referencia;
    private Double alternativaValor;
}
