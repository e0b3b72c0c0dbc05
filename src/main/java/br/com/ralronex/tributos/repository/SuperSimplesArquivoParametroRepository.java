/*
 * Plain Spring Data CRUD repository for SuperSimplesArquivoParametro entities keyed by Long,
 * registered as a bean through @Repository, with no extra queries.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesArquivoParametro;

import org.springframework.stereotype.Repository;

@Repository
public interface SuperSimplesArquivoParametroRepository extends CrudRepository<SuperSimplesArquivoParametro, Long> {
}
