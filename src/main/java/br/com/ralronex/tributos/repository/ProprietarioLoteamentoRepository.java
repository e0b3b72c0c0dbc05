/*
 * Gives CRUD access to ProprietarioLoteamento by Long id. It declares no queries of its own.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ProprietarioLoteamento;

import org.springframework.stereotype.Repository;

@Repository
public interface ProprietarioLoteamentoRepository extends CrudRepository<ProprietarioLoteamento, Long> {



}
