/*
 * Read-only repository for BoletoDebito links, with one query that lists a boleto's debits in a
 * fixed order.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.ReadOnlyRepository;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BoletoDebitoRepository
		extends ReadOnlyRepository<BoletoDebito, BoletoDebitoID> {

	/**
	 * Starts from the Bloqueto with this id and joins its debitos and each debit's parcela
	 * tributo. Results are sorted by the parcela key fields, from entidade through parcela, and
	 * then by tributo, so the order is stable between calls. An unknown id gives an empty list.
	 */
	@Query(" select debitos "
		 + " from Bloqueto boleto "
		 + " join boleto.debitos debitos "
		 + " join debitos.id.debitoParcelaTributo tributo "
		 + " where boleto.id = :id "
		 + " order by tributo.debitoParcela.id.entidade, "
		 + " tributo.debitoParcela.id.tipoCadastro, "
		 + " tributo.debitoParcela.id.cadastroGeral, "
		 + " tributo.debitoParcela.id.exercicio, "
		 + " tributo.debitoParcela.id.divida, "
		 + " tributo.debitoParcela.id.subDivida, "
		 + " tributo.debitoParcela.id.parcela, "
		 + " tributo.tributo ")
	List<BoletoDebito> findBoletoDebito(@Param("id") Long id);

}
