/*
 * Declares custom reads that EstornoInscricaoDividaAtivaRepository picks up by extending this
 * interface. Each read takes an entity id and a start and end date and returns a DTO list.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.EstornoInscricaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoInscricaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoInscricaoCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface EstornoInscricaoDividaAtivaCustomRepository {

    /**
     * The only read here that also takes an idPessoa beside the entity id.
     */
    List<EstornoInscricaoDividaAtivaDTO> findEstornos(Long entidade, Long idPessoa, LocalDate dataInicial, LocalDate dataFinal);

    /**
     * Returns EstornoInscricaoCreditoDividaAtivaMaDTO rows for the given entity id and date range.
     */
    List<EstornoInscricaoCreditoDividaAtivaMaDTO> findEstornosMa(@Param("entidade") Long entidade,
                                                                 @Param("dataInicial") LocalDate dataInicial,
                                                                 @Param("dataFinal") LocalDate dataFinal);

    /**
     * Uses the same entity and date filter as findEstornosMa, but returns rows as
     * EstornoInscricaoCreditoDividaAtivaCargaExistenteDTO.
     */
    List<EstornoInscricaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteEstorno(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

}
