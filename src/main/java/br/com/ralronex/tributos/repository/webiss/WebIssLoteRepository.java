/*
 * Persistence access for WebIssLote batches with Long ids, with lookups by bank account and date
 * and by batch numbering.
 */
package br.com.ralronex.tributos.repository.webiss;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.webiss.WebIssLote;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.stereotype.Repository;

@Repository
public interface WebIssLoteRepository extends CrudRepository<WebIssLote, Long> {
	/**
	 * An empty Optional means no batch exists for that bank, branch and date.
	 */
	Optional<WebIssLote> findByCodigoBancoAndCodigoAgenciaAndData(String codigoBanco, String codigoAgencia, LocalDate data);
	/**
	 * Returns every batch on the given date, whatever the bank or branch.
	 */
	List<WebIssLote> findByData(LocalDate data);
	
	/**
	 * True only when entity, batch year and batch number all match.
	 */
	boolean existsByEntidadeAndExercicioLoteAndLote(Long entidade, Long exercicioLote, Long lote);
}
