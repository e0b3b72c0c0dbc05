package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;

import java.time.LocalDate;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

/**
 * Spring Data repository for lotes. The derived finders come from method names, and
 * searchLoteWithTotais comes from LoteIntegracaoContabilCustomRepository.
 */
@Repository
public interface LoteIntegracaoContabilRepository extends CrudRepository<LoteIntegracaoContabil, Long>, LoteIntegracaoContabilCustomRepository {

	/**
	 * Single-result finder. It returns null when nothing matches and fails when more than one lote
	 * matches.
	 */
	LoteIntegracaoContabil findByPagamentoLoteId(PagamentoLoteId pagamentoLoteId);

	/**
	 * Derived finder. The lote argument matches pagamentoLoteId.lote, and the last argument binds
	 * to situacaoIntegracaoContabil by position, whatever its name.
	 */
	LoteIntegracaoContabil findByDataLoteAndEntidadeAndExercicioAndPagamentoLoteIdLoteAndSituacaoIntegracaoContabil(
			LocalDate dataLote, Long entidade, Long exercicio, Long lote, SituacaoIntegracaoContabil emAndamento);

    /**
     * Realiza a consulta por um {@link LoteIntegracaoContabil}
     * @param entidade - código da entidade
     * @param exercicio - ano de exercício
     * @param idContaBancaria - Id da conta bancária
     * @param tipoLote - Tipo do lote
     * @param dataLote - Data do lote
     * @return O {@link LoteIntegracaoContabil} conforme os parâmetros informados
     */
    @Query(" select loteIntegracaoContabil from LoteIntegracaoContabil loteIntegracaoContabil" +
            " where loteIntegracaoContabil.entidade = :entidade and " +
            "       loteIntegracaoContabil.exercicio = :exercicio and " +
            "       loteIntegracaoContabil.contaBancaria.id = :idContaBancaria and " +
            "       loteIntegracaoContabil.tipoLote = :tipoLote and " +
            "       loteIntegracaoContabil.dataLote = :dataLote")
	LoteIntegracaoContabil findLoteIntegracaoFinanceira(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
														@Param("idContaBancaria") Long idContaBancaria, @Param("tipoLote") TipoMovimento tipoLote,
														@Param("dataLote") LocalDate dataLote);
}
