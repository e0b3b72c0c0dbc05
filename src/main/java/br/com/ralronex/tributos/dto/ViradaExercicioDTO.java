/*
 * Pairs the current exercicio with the next one as nullable Long values in a mutable Lombok bean.
 */
package br.com.ralronex.tributos.dto;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@NoArgsConstructor
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class ViradaExercicioDTO {

    private Long exercicioAtual;
    private Long proximoExercicio;

}
