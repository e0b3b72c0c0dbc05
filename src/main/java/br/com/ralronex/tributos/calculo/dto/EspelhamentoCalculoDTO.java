/*
 * Carries an origin and a destination exercicio plus four independent boolean flags, with Lombok
 * generating accessors, equals/hashCode, toString and both constructors.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class EspelhamentoCalculoDTO {

    private Long exercicioOrigem;

    private Long exercicioDestino;

    /**
     * These flags are primitive booleans, so they default to false when built through the no-arg
     * constructor.
     */
    private boolean espelharCalculoTributo;

    private boolean espelharTabelaValor;

    private boolean espelharCalculoAvaliacao;

    private boolean espelharCalculoProjeto;
}
