/*
 * Carries the three parts of a carnê key as bean-validated input, where each part is required and
 * must be at least 1.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CarneIdDTO implements Serializable {

    @NotNull(message = "Entidade é obrigatório.")
    @Min(value = 1, message = "Informe um número de entidade válido")
    private Long entidade;

    @NotNull(message = "Ano é obrigatório.")
    @Min(value = 1, message = "Informe um ano válido")
    private Long exercicio;

    @NotNull(message = "Número do carnê é obrigatório.")
    @Min(value = 1, message = "Informe um número de carnê válido")
    private Long carne;

    @Override
    public String toString() {
        // Shows carne/exercicio without entidade, so carne 15 of exercicio 2023 prints as 15/2023.
        // It replaces the toString that Lombok would generate.
        return String.format("%s/%s", carne, exercicio);
    }
}
