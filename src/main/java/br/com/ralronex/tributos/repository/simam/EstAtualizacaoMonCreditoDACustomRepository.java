/*
 * Declares one query that returns existing-load DTOs for a date range; its @Param names match the
 * placeholders the implementation binds.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstAtualizacaoCreditoDACargaExistenteDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface EstAtualizacaoMonCreditoDACustomRepository {

    List<EstAtualizacaoCreditoDACargaExistenteDTO> getCargaExistente(@Param("dataInicial") LocalDate dataInicial,
                                                                     @Param("dataFinal") LocalDate dataFinal);
}
