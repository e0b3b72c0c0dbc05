/*
 * Data access for TributoPadrao entities by Long id, plus a lookup of every row for one entidade
 * and exercicio.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TributoPadrao;

import java.util.List;

public interface TributoPadraoRepository extends CrudRepository<TributoPadrao, Long> {

    List<TributoPadrao> findByEntidadeAndExercicio(Long entidade, Long exercicio);
}
