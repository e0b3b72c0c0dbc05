/*
 * Holds entidade, exercicio and codigo as nullable Longs, built through the builder or the
 * constructors and read through getters, with a toString that prints all three.
 */
package br.com.ralronex.processodigital.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ProcessTaxesDTO {
    private Long entidade;
    private Long exercicio;
    private Long codigo;

    public Long getEntidade() {
        return entidade;
    }

    public Long getExercicio() {
        return exercicio;
    }

    public Long getCodigo() {
        return codigo;
    }
}
