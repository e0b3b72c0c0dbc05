/*
 * Repository for legal natures, adding only a single-result lookup by exact description.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.NaturezaJuridica;

public interface NaturezaJuridicaRepository extends CrudRepository<NaturezaJuridica, Long> {

    NaturezaJuridica findByDescricao(String descricao);
}
