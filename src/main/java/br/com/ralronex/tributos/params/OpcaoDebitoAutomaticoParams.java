/*
 * Holds an exercicio and guiaRecolhimento pair, built empty or with both values, with a generated
 * toString.
 */
package br.com.ralronex.tributos.params;

import lombok.AllArgsConstructor;
import lombok.NoArgsConstructor;
import lombok.ToString;

@ToString
@NoArgsConstructor @AllArgsConstructor
public class OpcaoDebitoAutomaticoParams {

    private Long exercicio;

    private Long guiaRecolhimento;

    public Long getExercicio() {
        return exercicio;
    }

    public Long getGuiaRecolhimento() {
        return guiaRecolhimento;
    }

    public void setExercicio(Long exercicio) {
        this.exercicio = exercicio;
    }

    public void setGuiaRecolhimento(Long guiaRecolhimento) {
        this.guiaRecolhimento = guiaRecolhimento;
    }
}
