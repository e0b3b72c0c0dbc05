/*
 * Holds tax parameters in three maps keyed by string, plus one query parameter. Lombok @Data
 * generates accessors, equals, hashCode and toString. The maps start empty, so callers can add
 * entries without null checks.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ParametroConsultaAdn;
import br.com.ralronex.tributos.domain.ParametroEntidade;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroGeral;

import java.util.HashMap;
import java.util.Map;

import lombok.Data;

@Data
public class ParametrosTributosDTO {

    Map<String, ParametroGeral> parametrosGerais = new HashMap<>();

    Map<String, ParametroEntidadeExercicio> parametrosEntidadeExercicios = new HashMap<>();

    Map<String, ParametroEntidade> parametroEntidade = new HashMap<>();

    /**
     * Not initialized, so it stays null until a setter call assigns it.
     */
    ParametroConsultaAdn parametroConsultaAdn;

}
