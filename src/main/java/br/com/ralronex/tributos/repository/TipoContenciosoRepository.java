/*
 * Repository for TipoContencioso whose descricao lookup returns an Optional, empty when no record
 * has that exact descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoContencioso;

import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface TipoContenciosoRepository extends CrudRepository<TipoContencioso, Long> {

    Optional<TipoContencioso> findByDescricao(String descricao);
}
