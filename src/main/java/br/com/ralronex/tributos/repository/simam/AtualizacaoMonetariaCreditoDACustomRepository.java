/*
 * Query fragment for divida-ativa monetary updates: per-person lancamentos, the existing load,
 * manutencaoarquivo rows, and a void step that fills a temporary table from a date range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDACargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface AtualizacaoMonetariaCreditoDACustomRepository {

    /**
     * The argument order is entidade, idPessoa, then the dates, which reverses the order of
     * findAtualizacoes in AtualizacaoCreditoCustomRepository, so calls must not be copied between
     * the two positionally.
     */
    List<AtualizacaoDividaAtivaDTO> findLancamentos(Long entidade,
                                                    @Param("idPessoa") Long idPessoa,
                                                    @Param("dataInicial") LocalDate dataInicial,
                                                    @Param("dataFinal") LocalDate dataFinal);

    /**
     * Takes only the date range, with no entidade or person.
     */
    List<AtualizacaoCreditoDACargaExistenteDTO> getCargaExistente(@Param("dataInicial") LocalDate dataInicial,
                                                                  @Param("dataFinal") LocalDate dataFinal);

    List<AtualizacaoMonetariaCreditoDividaAtivaMaDTO> findLancamentosMa(@Param("entidade") Long entidade,
                                                                        @Param("dataInicial") LocalDate dataInicial,
                                                                        @Param("dataFinal") LocalDate dataFinal);

    /**
     * Returns nothing and takes only the date range.
     */
    void preencherTabelaTemporaria(LocalDate dataInicial, LocalDate dataFinal);
}
