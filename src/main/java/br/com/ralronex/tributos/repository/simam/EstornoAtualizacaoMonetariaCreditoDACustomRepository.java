/*
 * Declares the custom estorno queries that EstornoAtualizacaoMonetariaCreditoDARepository inherits
 * and EstornoAtualizacaoMonetariaCreditoDACustomRepositoryImpl implements.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface EstornoAtualizacaoMonetariaCreditoDACustomRepository {

    /**
     * Takes the whole Entidade because the implementation reads both its id and its
     * getIdentificacaoTce value from it.
     */
    List<EstornoAtualizacaoDividaAtivaDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal);
    /**
     * Takes just the entity id and the period.
     */
    List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> findEstornosMa(@Param("entidade") Long entidade,
                                                                            @Param("dataInicial") LocalDate dataInicial,
                                                                            @Param("dataFinal") LocalDate dataFinal);
}
