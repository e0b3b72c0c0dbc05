/*
 * Declares the lookup of active-debt update reversal entries for one entity between two dates,
 * returned as DTO rows.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoDividaAtivaDTO;

import java.time.LocalDate;
import java.util.List;

public interface EstornoAtualizacaoDividaAtivaRepository {

    List<EstornoAtualizacaoDividaAtivaDTO> findLancamentos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal);
}
