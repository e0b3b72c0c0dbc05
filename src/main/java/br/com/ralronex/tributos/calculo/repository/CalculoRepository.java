/*
 * Repository for calculations. It holds one summary query that counts a calculation's cadastros by
 * problem type, and bulk JPQL updates that change its situation, debt-generation data and linked
 * batch executions directly in the database. Because bulk updates bypass entity state, most of
 * them flush pending changes first and clear the persistence context afterwards. Calculo instances
 * held by callers are then detached and must be reloaded to see the new values.
 */
package br.com.ralronex.tributos.calculo.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoFormaPagamento;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.CalculoInconsistenciasDTO;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CalculoRepository extends CrudRepository<Calculo, Long> {

	/**
	 * Unlinks every cadastro from the calculation in one statement. With no automatic flush or
	 * clear, CalculoCadastro objects already loaded in the session keep their old reference until
	 * they are reloaded.
	 */
	@Modifying
	@Query("update CalculoCadastro cc set cc.calculo = null where cc.calculo.id = :idCalculo")
	void removeVinculoCalculoCadastro(@Param("idCalculo") Long idCalculo);

    /**
     * Builds the DTO from a single calculation row. The left join keeps calculations with no carne
     * job and passes null for bje. The four subqueries count the calculation's cadastros, those
     * with at least one inconsistency (a cadastro with five inconsistencies counts once), those
     * with no debt but a positive result, and those whose carne situation is the text 'ERRO'. The
     * Optional is empty when no calculation has the id.
     */
    @Query(
    "    select new br.com.ralronex.tributos.calculo.dto.CalculoInconsistenciasDTO(c.id, c.situacao, c.tipo,\n" +
    "           c.dataLancamento, bje,\n" +
    "           (SELECT count(cc)\n" +
    "              FROM CalculoCadastro cc\n" +
    "             WHERE cc.calculo.id  = c.id ) as qtdeCadastros,\n" +
    "           (SELECT count(cc)\n" +
    "              FROM CalculoCadastro cc\n" +
    "             WHERE cc.calculo.id  = c.id\n" +
    "               AND EXISTS (SELECT 1\n" +
    "                             FROM CalculoInconsistencia ci\n"             +
    "                             WHERE ci.calculoCadastro.id = cc.id)) as qtdeInconsistencias,\n"+
    "           (SELECT count(cc)\n" +
    "              FROM CalculoCadastro cc\n" +
    "             WHERE cc.calculo.id = c.id\n" +
    "               and cc.debito is null\n" +
    "               and EXISTS (SELECT 1 FROM CalculoResultado cr WHERE cr.calculoCadastro.id = cc.id AND cr.valor > 0)) as qtdeInconsistenciasDebito,\n" +
    "           (SELECT count(cc)\n" +
    "              FROM CalculoCadastro cc\n" +
    "             WHERE cc.calculo.id = c.id\n" +
    "               and cc.situacaoCarne = 'ERRO') as qtdeCarneComErro)\n" +
    "      from Calculo c\n" +
    "      left join c.batchJobExecutionCarne bje\n" +
    "     where c.id = :idCalculo\n")
    Optional<CalculoInconsistenciasDTO> findCalculoInconsistenciasById(@Param("idCalculo") Long idCalculo);	

	/**
	 * Flushing before the update and clearing after it keep the update from being overwritten by,
	 * or hidden behind, entities already in the session.
	 */
	@Modifying(clearAutomatically = true, flushAutomatically = true)
	@Query("update Calculo c set c.situacao = :novaSituacao where c.id = :idCalculo")
	void updateSituacaoCalculo(@Param("novaSituacao") SituacaoCalculo novaSituacao,
			@Param("idCalculo") Long idCalculo);

	/**
	 * Sets situation, user and debt-generation date in one statement, so the three always change
	 * together.
	 */
	@Modifying(clearAutomatically = true, flushAutomatically = true)
	@Query("update Calculo c set c.situacao = :novaSituacao, c.usuarioGeracaoDebito = :usuarioGeracaoDebito, c.dataGeracaoDebito = :dataGeracaoDebito where c.id = :idCalculo")
	void updateSituacaoCalculoDebitoGerado(@Param("novaSituacao") SituacaoCalculo novaSituacao,
			@Param("usuarioGeracaoDebito") String usuarioGeracaoDebito, 
			@Param("dataGeracaoDebito") LocalDate dataGeracaoDebito, @Param("idCalculo") Long idCalculo);

	/**
	 * Stores the batch execution that generated the debts; passing null clears the link.
	 */
	@Modifying(clearAutomatically = true, flushAutomatically = true)
	@Query("update Calculo c set c.batchJobExecutionDebito = :batchJobExecutionDebito where c.id = :idCalculo")
	void updateBatchJobExecutionDebito(@Param("batchJobExecutionDebito") BatchJobExecution batchJobExecutionDebito,
			@Param("idCalculo") Long idCalculo);

	/**
	 * Same pattern for the carne-generation batch execution, which the inconsistency summary reads
	 * through its left join.
	 */
	@Modifying(clearAutomatically = true, flushAutomatically = true)
	@Query("update Calculo c set c.batchJobExecutionCarne = :batchJobExecutionCarne where c.id = :idCalculo")
	void updateBatchJobExecutionCarne(@Param("batchJobExecutionCarne") BatchJobExecution batchJobExecutionCarne,
			@Param("idCalculo") Long idCalculo);

    /**
     * Selecting the collection path returns its elements, giving an empty list when the
     * calculation has none or does not exist.
     */
    @Query("select c.dividas from Calculo c where c.id = :idCalculo")
    List<Divida> findDividasByCalculoId(@Param("idCalculo") Long idCalculo);

	/**
	 * Same pattern for the calculation's payment forms.
	 */
	@Query("select c.formasPagamento from Calculo c where c.id = :idCalculo")
    List<CalculoFormaPagamento> findFormasPagamentoByCalculoId(@Param("idCalculo") Long idCalculo);
}
