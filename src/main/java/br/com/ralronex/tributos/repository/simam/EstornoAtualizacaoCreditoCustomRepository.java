/*
 * Declares the hand-written date-range queries mixed into EstornoAtualizacaoCreditoRepository and
 * implemented by EstornoAtualizacaoCreditoCustomRepositoryImpl.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface EstornoAtualizacaoCreditoCustomRepository {
    /**
     * Reversals filtered by entity, person and the period between the two dates.
     */
    List<EstornoAtualizacaoCreditoDTO> findEstornos(Long entidade, Long idPessoa, LocalDate dataInicial, LocalDate dataFinal);

    /**
     * Takes only the period, with no entity or person filter.
     */
    List<EstornoAtualizacaoCreditoCargaExistenteDTO> getCargaExistente(@Param("dataInicial") LocalDate dataInicial,
                                                                       @Param("dataFinal") LocalDate dataFinal);

    /**
     * Entity-and-period variant whose rows are mapped into the manutencaoarquivo DTO.
     */
    List<EstornoAtualizacaoMonetariaCreditoMaDTO> findEstornosMa(@Param("entidade") Long entidade,
                                                                 @Param("dataInicial") LocalDate dataInicial,
                                                                 @Param("dataFinal") LocalDate dataFinal);
}
