/*
 * Declares Spring Data queries over PagamentoCredito. They look credits up by originating payment
 * or originating credit, by owner registration and type, by a paid bank slip reached through the
 * credit's movements, and by the set of credits that still have balance.
 */
package br.com.ralronex.tributos.repository.pagamentocredito;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.enums.pagamentocredito.OrigemCredito;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface PagamentoCreditoRepository extends CrudRepository<PagamentoCredito, Long> {

	/**
	 * Keeps credits with a positive saldoDisponivel whose status is not CANCELADO; a zero or
	 * negative balance is left out even when the status is active.
	 */
	@Query("SELECT c FROM PagamentoCredito c WHERE c.saldoDisponivel > 0 AND c.status <> 'CANCELADO'")
	public List<PagamentoCredito> getPagamentoCreditoDisponiveis();

	/**
	 * The Optional return expects at most one credit per origin payment; if several match, Spring
	 * Data throws instead of choosing one.
	 */
	public Optional<PagamentoCredito> findOneByPagamentoOrigem(Pagamento pagamentoOrigem);
	
	public Optional<PagamentoCredito> findOneByCreditoOrigem(PagamentoCredito creditoOrigem);
	
	/**
	 * The join over movimentacoes has no DISTINCT, so a credit with several movements for the same
	 * slip can appear more than once.
	 */
	@Query("SELECT c FROM PagamentoCredito c JOIN c.movimentacoes m WHERE m.boletoPago = :boletoPago")
	public List<PagamentoCredito> findByBoletoPago(Bloqueto boletoPago);

	public List<PagamentoCredito> findAllByCadastroGeralAndTipoCadastro(Long cadastroGeral, Long tipoCadastro);

	/**
	 * Cancelled credits are excluded here too, matching the rule of the available-credit query.
	 */
	@Query("SELECT c FROM PagamentoCredito c WHERE c.pagamentoOrigem IN :pagamentos AND c.origem = :origemCredito AND c.status <> 'CANCELADO'")
	public List<PagamentoCredito> findByPagamentoOrigemInAndOrigem(List<Pagamento> pagamentos, OrigemCredito origemCredito);
}
