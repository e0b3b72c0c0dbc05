/*
 * Reads ModeloBoletoSequencia rows by code, in id order, or for the highest code.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ModeloBoletoSequencia;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;

public interface ModeloBoletoSequenciaRepository extends CrudRepository<ModeloBoletoSequencia, Long> {

	Optional<ModeloBoletoSequencia> findBySequencia(Long codigoSequencia);

	List<ModeloBoletoSequencia> findAllByOrderByIdAsc();
	
	/**
	 * MAX over an empty table returns null rather than 0, so callers must handle null.
	 */
	@Query("SELECT MAX(mb.sequencia) FROM ModeloBoletoSequencia mb")
	Long findMaxSequencia();
}
