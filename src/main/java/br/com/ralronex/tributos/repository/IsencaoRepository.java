/*
 * Repository interface for Isencao, keyed by Long, that adds one lookup returning a single Isencao
 * by descricao.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Isencao;

public interface IsencaoRepository extends CrudRepository<Isencao, Long> {
	
	Isencao findByDescricao(String descricao);

}
