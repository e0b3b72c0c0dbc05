/*
 * Spring Data repository for GeracaoProtestoErro records, with a derived lookup by batch job
 * execution and a bulk JPQL update that deactivates errors tied to a lot's items.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.protesto.GeracaoProtestoErro;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface GeracaoProtestoErroRepository extends CrudRepository<GeracaoProtestoErro, Long> {

	/**
	 * Derived query on the batchJobExecutionSimulacao property.
	 */
	List<GeracaoProtestoErro> findByBatchJobExecutionSimulacao(BatchJobExecution batchJobExecution);

	/**
	 * Sets ativo to false on every error linked to an item of lot idLote that has the given
	 * documento and at least one active error. As a bulk update, it skips the persistence context,
	 * so entities already loaded keep their old values.
	 */
	@Modifying
	@Query("UPDATE GeracaoProtestoErro erro SET erro.ativo = false WHERE erro.loteCdaItem IN " +
			"(SELECT loteItem FROM LoteCdaItem loteItem JOIN loteItem.erroGeracaoProtesto erroProtesto " +
			"WHERE loteItem.lote.id = :idLote AND erroProtesto.ativo = true AND loteItem.documento = :documento)")
	void updateAtivoByLoteAndDocumento(@Param("idLote") Long idLote, @Param("documento") Documento documento);
}
