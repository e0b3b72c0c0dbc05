/*
 * Data access for Utilizacao entities by Long id, with a single-result lookup by descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Utilizacao;

public interface UtilizacaoRepository extends CrudRepository<Utilizacao, Long> {

    Utilizacao findByDescricao(String descricao);
}
