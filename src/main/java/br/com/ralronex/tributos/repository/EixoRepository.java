/*
 * Spring Data repository for Eixo, with derived lookups returning one entity by description or by
 * abbreviation.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Eixo;

public interface EixoRepository extends CrudRepository<Eixo, Long> {

    Eixo findByDescricao(String descricao);

    Eixo findBySigla(String sigla);
}
