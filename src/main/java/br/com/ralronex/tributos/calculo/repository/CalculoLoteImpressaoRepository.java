/*
 * Repository for print batches, which are looked up by calculation and checked for a generated
 * graphics file.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoLoteImpressaoRepository extends CrudRepository<CalculoLoteImpressao, Long> {

	/**
	 * Derived query that follows calculoGeracaoLote.calculo.id.
	 */
	List<CalculoLoteImpressao> findByCalculoGeracaoLoteCalculoId(Long idCalculo);

	/**
	 * Counts the calculation's batches whose idArquivoGrafica is null and returns true only when
	 * that count is zero. Three batches with one lacking a file give false, and a calculation with
	 * no batches at all gives true.
	 */
	@Query("select case when count(1) > 0"
			+ "        then false"
			+ "        else true"
			+ "       end "
			+ " from CalculoLoteImpressao lote "
			+ "inner join lote.calculoGeracaoLote ger "
			+ " join ger.calculo calc"
			+ " where calc.id = :idCalculo and lote.idArquivoGrafica is null ")
	boolean todosLotesDoCalculoPossuemArquivoGerado(@Param("idCalculo") Long idCalculo);

}
