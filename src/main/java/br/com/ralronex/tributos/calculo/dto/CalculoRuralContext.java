/*
 * A calculation context that carries a rural registration DTO as its cadastro.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Getter;
import lombok.Setter;

public class CalculoRuralContext extends CalculoContext {
    @Getter
    @Setter
    public RuralDTO cadastro;
}
