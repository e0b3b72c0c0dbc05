/*
 * Declares a hand-written lookup that returns an entity's ITBI parameters for one year, flattened
 * into a DTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.ParametroItbiFlatDTO;

public interface ParametroItbiCustomRepository {

  ParametroItbiFlatDTO findByEntidadeAndExercicio(Long entidadeLogada, Long exercicio);
}
