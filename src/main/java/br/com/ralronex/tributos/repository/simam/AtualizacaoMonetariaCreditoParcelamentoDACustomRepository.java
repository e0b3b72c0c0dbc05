/*
 * Declares the active-debt parcelling queries for monetary updates: one loads rows by main revenue
 * and parcelling, and the other lists debt numbers for a classification and destination revenue,
 * with no entity or year filter.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoNrDividaDTO;

import java.util.List;

public interface AtualizacaoMonetariaCreditoParcelamentoDACustomRepository {
    List<AtualizacaoMonetariaDAParcelamentoDTO> loadParcelamentoDA(String receitaPrincipal, Long idParcelamento);

    List<AtualizacaoMonetariaDAParcelamentoNrDividaDTO> loadParcelamentoDANrDivida(ClassificacaoTributo classificacao, Long idParcelamento,
            String receitaPrincipal, String receita);
}
