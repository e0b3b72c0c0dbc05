/*
 * Fetches the totem payment record linked to a boleto id, or null when none exists.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.totem.PagamentoBoletoTotem;

public interface PagamentoBoletoTotemRepository extends CrudRepository<PagamentoBoletoTotem, Long> {
    PagamentoBoletoTotem findByBoletoId(Long idBoleto);
}
