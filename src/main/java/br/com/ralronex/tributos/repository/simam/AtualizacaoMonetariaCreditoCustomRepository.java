/*
 * Query fragment for AtualizacaoMonetariaCreditoMaDTO rows, implemented over JDBC by
 * AtualizacaoMonetariaCreditoCustomRepositoryImpl.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.AtualizacaoMonetariaCreditoMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface AtualizacaoMonetariaCreditoCustomRepository {

    /**
     * Arguments go entidade first, then the start and the end of the date range.
     */
    List<AtualizacaoMonetariaCreditoMaDTO> findLancamentosMa(@Param("entidade") Long entidade,
                                                             @Param("dataInicial") LocalDate dataInicial,
                                                             @Param("dataFinal") LocalDate dataFinal
    );
}
