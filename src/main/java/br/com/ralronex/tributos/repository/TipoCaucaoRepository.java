/*
 * Repository for TipoCaucao adding a derived lookup of one record by exact descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCaucao;

public interface TipoCaucaoRepository extends CrudRepository<TipoCaucao, Long> {

    TipoCaucao findByDescricao(String descricao);
}
