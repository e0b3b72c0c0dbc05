/*
 * Declares three hand-written reads whose results come back as DTO lists. Each read is narrowed by
 * an entity and by a start and end date. EstornoDeducaoCreditoDividaAtivaRepository extends this
 * interface, so callers reach these reads through the same type as the CRUD methods.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoDividaAtivaMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface EstornoDeducaoCreditoDACustomRepostitory {

    /**
     * Takes the whole Entidade object, whereas the other two reads take only a numeric entity id.
     */
    List<EstornoDeducaoDividaAtivaDTO> findLancamentos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal);

    /**
     * Uses the same entity-id and date filter as findEstornosMa, but returns rows as
     * EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO.
     */
    List<EstornoDeducaoCreditoDividaAtivaCargaExistenteDTO> getCargaExistenteDeducaoCreditoDividaAtiva(@Param("entidade") Long entidade,
                                                                                                      @Param("dataInicial") LocalDate dataInicial,
                                                                                                      @Param("dataFinal") LocalDate dataFinal);

    /**
     * Returns EstornoDeducaoCreditoDividaAtivaMaDTO rows for the given entity id and date range.
     */
    List<EstornoDeducaoCreditoDividaAtivaMaDTO> findEstornosMa(@Param("entidade") Long entidade,
                                                               @Param("dataInicial") LocalDate dataInicial,
                                                               @Param("dataFinal") LocalDate dataFinal);
}
