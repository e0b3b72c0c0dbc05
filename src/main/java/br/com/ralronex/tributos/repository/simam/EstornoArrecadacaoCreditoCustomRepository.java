/*
 * Declares two queries over collection reversals. One lists reversal DTOs filtered by entity,
 * collection id and date range; the other returns existing-load DTOs for an entity and a date
 * range.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoCargaExistenteDto;
import br.com.ralronex.tributos.dto.simam.EstornoArrecadacaoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface EstornoArrecadacaoCreditoCustomRepository {

    List<EstornoArrecadacaoCreditoDTO> findEstornos(Long entidadeId, Long arrecadacaoCreditoId,
                                                    LocalDate dataInicial, LocalDate dataFinal);

    List<EstornoArrecadacaoCreditoCargaExistenteDto> getCargaExistente(@Param("entidade") Long entidade,
                                                                        @Param("dataInicial") LocalDate dataInicial,
                                                                        @Param("dataFinal") LocalDate dataFinal);
}
