/*
 * Query fragment that AtualizacaoCreditoRepository extends; Spring Data routes these calls to
 * AtualizacaoCreditoCustomRepositoryImpl.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface AtualizacaoCreditoCustomRepository {

    /**
     * Takes only a date range, with no entidade, unlike the arrecadacao version.
     */
    List<AtualizacaoCreditoCargaExistenteDTO> getCargaExistente(@Param("dataInicial") LocalDate dataInicial,
                                                                @Param("dataFinal") LocalDate dataFinal);

    /**
     * Parameters go idPessoa, entidade, then the two dates; the implementation binds all four.
     */
    List<AtualizacaoCreditoDTO> findAtualizacoes(@Param("idPessoa") Long idPessoa,
                                                 @Param("entidade") Long entidade,
                                                 @Param("dataInicial") LocalDate dataInicial,
                                                 @Param("dataFinal") LocalDate dataFinal);
}
