/*
 * Query fragment that ArrecadacaoCreditoRepository extends; Spring Data routes these calls to
 * ArrecadacaoCreditoCustomRepositoryImpl through its Impl suffix.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.ArrecadacaoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface ArrecadacaoCreditoCustomRepository {

    /**
     * Takes idPessoa first and entidade second; the implementation binds idPessoa plus the month
     * and year of dataInicial.
     */
    List<ArrecadacaoCreditoDTO> findArrecadacoes(@Param("idPessoa") Long idPessoa,
                                                 @Param("entidade") Long entidade,
                                                 @Param("dataInicial") LocalDate dataInicial,
                                                 @Param("dataFinal") LocalDate dataFinal);

    /**
     * Returns the rows of the carga-existente script for one entidade and date range.
     */
    List<ArrecadacaoCreditoCargaExistenteDTO> getCargaExistente(@Param("entidade") Long entidade,
                                                                @Param("dataInicial") LocalDate dataInicial,
                                                                @Param("dataFinal") LocalDate dataFinal);
}
