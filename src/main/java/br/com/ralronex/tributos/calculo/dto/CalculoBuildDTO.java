package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

import org.codehaus.janino.ScriptEvaluator;

/**
 * Representa o DTO com os dados para a montagem do calculo
 */
@Data
public class CalculoBuildDTO {

    /**
     * Framework de avaliacao e geracao de expressoes utilizado
     */
    private ScriptEvaluator evaluator;

    /**
     * Contexto do calculo a ser montado
     */
    private CalculoContext context;
}
