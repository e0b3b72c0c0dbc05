/*
 * Spring Data repository for FormaPagamento entities that adds a JPQL lookup through installment
 * parameters and a derived query by payment-form type.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface FormaPagamentoRepository extends CrudRepository<FormaPagamento, Long> {

	/**
	 * Returns each FormaPagamento used by the ParamParcelamento of at least one Parcelamento whose
	 * id is in the list. The ids are matched against parcelamento.id. Because of the EXISTS form,
	 * a form shared by several parcelamentos comes back once.
	 */
	@Query(" select formapagamento " +
			" from FormaPagamento formapagamento " +
			" where exists ( select parcelamento " +
			"                from  Parcelamento parcelamento " +
			"                 join ParamParcelamento paramparcelamento " +
			"                       on parcelamento.idParametroParcelamento = paramparcelamento.id " +
			"                where paramparcelamento.formaPagamento.id = formapagamento.id " +
			"                and   parcelamento.id in (:ids)) ")
	List<FormaPagamento> findFormaPagamentoParametroParcelamento(@Param("ids") List<Long> idParametroParcelamento);
	
	/**
	 * Derived query that filters on the tipoFormaPagamento property and sorts ascending by id.
	 */
	List<FormaPagamento> findByTipoFormaPagamentoOrderById(TipoFormaPagamento tipoFormaPagamento);

}
