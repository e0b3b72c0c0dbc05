/*
 * Contract for a hand-written debt payment-form lookup, mixed into DividaFormaPagamentoRepository,
 * which extends this interface.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;

import java.util.List;

public interface DividaFormaPagamentoCustomRepository {

	List<DividaFormaPagamentoConvenioDTO> findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(List<Long> idsDebito, Long formaPagamento, Long exercicio);

}
