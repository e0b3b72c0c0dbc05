/*
 * Data access for Zoneamento entities by Long id, with single-result lookups by descricao or by
 * sigla.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Zoneamento;

public interface ZoneamentoRepository extends CrudRepository<Zoneamento,Long> {
    Zoneamento findByDescricao(String descricao);
    Zoneamento findBySigla(String sigla);
}
