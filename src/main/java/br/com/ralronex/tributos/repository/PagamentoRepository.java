/*
 * Data access for Pagamento by PagamentoId. It joins CrudRepository with the hand-written queries
 * declared in PagamentoRepositoryCustom, so callers reach every payment query through this one
 * interface. It loads a batch's payments, loads payments together with their boleto, person, batch
 * and debit graph, and reads the highest sequence used in a batch. The detail query uses inner
 * join fetch, so a payment lacking any link in that chain is not returned. DISTINCT removes the
 * duplicate roots that the collection fetch produces.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface PagamentoRepository extends CrudRepository<Pagamento, PagamentoId>, PagamentoRepositoryCustom {

  /**
   * Derived query over lote.id. It returns every payment of the batch, or an empty list.
   */
  List<Pagamento> findByLoteId(PagamentoLoteId loteId);

	/**
   * Obtem pagamentos com suas relações buscadas (FETCH).
   *
   * @param ids Os IDs dos pagamentos a serem buscados
   * @return Lista de pagamentos com suas relações
   */
  @Query(" SELECT DISTINCT pagamento"
      + " FROM Pagamento pagamento"
      + " join fetch pagamento.pagamentoBoleto pagamentoBoleto"
      + " join fetch pagamentoBoleto.boleto boleto"
      + " join fetch boleto.pessoa pessoa"
      + " join fetch pagamento.lote lote"
      + " join fetch pagamentoBoleto.pagamentosDebito pagamentosDebito"
      + " join fetch pagamentosDebito.id.debitoParcelaTributo tributo"
      + " join fetch tributo.debitoParcela debitoParcela"
      + " join fetch debitoParcela.debito debito"
      + " WHERE pagamento.id IN :ids")
  List<Pagamento> findAllByIdsWithDetails(@Param("ids") List<PagamentoId> ids);
  
	/**
	 * Returns the highest sequenciaLote in the batch, or 0 through coalesce when the batch has no
	 * payments. For example, sequences 1, 2 and 5 give 5.
	 */
	@Query(value = "select coalesce(max(pagamento.sequenciaLote), 0) from Pagamento pagamento where pagamento.lote.id = :idLote")
  Long getUltimaSequenciaLote(@Param("idLote") PagamentoLoteId idLote);
}
