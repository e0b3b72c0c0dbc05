/*
 * Holds one variable name paired with a value of any type; Lombok generates accessors, equality
 * and toString.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode
@ToString
public class VariavelDTO {

    private String variavel;
    private Object valor;

}
