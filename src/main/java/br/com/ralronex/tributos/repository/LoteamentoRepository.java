/*
 * Finds Loteamento rows by description, setor location or code.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Loteamento;

import java.util.Optional;

public interface LoteamentoRepository extends CrudRepository<Loteamento, Long> {

	Loteamento findByDescricao(String description);
	/**
	 * The third argument is matched against the loteamento property whatever it is called, and the
	 * method returns null when nothing matches.
	 */
	Loteamento findBySetorDistritoDistritoAndSetorSetorAndLoteamento(String distrito, String setor, Long quadra);

	Optional<Loteamento> findByLoteamento(Long loteamento);

}
