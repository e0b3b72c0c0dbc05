/*
 * Repository for TipoRequerimento with a derived query listing the request types of one assunto
 * whose ativo flag is true.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoRequerimento;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface TipoRequerimentoRepository extends CrudRepository<TipoRequerimento, Long> {

    List<TipoRequerimento> findByAssuntoAndAtivoTrue(Long assunto);
}
