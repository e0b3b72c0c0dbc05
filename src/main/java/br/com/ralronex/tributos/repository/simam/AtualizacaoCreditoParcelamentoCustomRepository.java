/*
 * Declares the two custom queries for parcelling credit updates: one loads rows by main revenue,
 * parcelling, entity and year, and the other lists credit numbers for a classification and
 * destination revenue.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoNrCreditoDTO;

import java.util.List;

public interface AtualizacaoCreditoParcelamentoCustomRepository {
    List<AtualizacaoCreditoParcelamentoDTO> loadParcelamento(String receitaPrincipal, Long idParcelamento, Long entidade, Long exercicio);

    List<AtualizacaoCreditoParcelamentoNrCreditoDTO> loadParcelamentoNrCredito(ClassificacaoTributo classificacao, Long idParcelamento,
            String receitaPrincipal, String receita, Long entidade, Long exercicio);
}
