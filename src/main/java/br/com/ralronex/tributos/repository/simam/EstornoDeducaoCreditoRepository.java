/*
 * Contract for three JDBC reads of EstornoDeducaoCredito data, implemented by
 * EstornoDeducaoCreditoRepositoryImpl. It has no Spring Data base type, so these three are its
 * only methods.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoDeducaoCreditoDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoDeducaoCreditoMaDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface EstornoDeducaoCreditoRepository {

    /**
     * Needs the full Entidade because the implementation binds both its id and its
     * getIdentificacaoTce value.
     */
    List<EstornoDeducaoCreditoDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal);

    /**
     * Takes only the numeric entity id plus the two dates and returns
     * EstornoDeducaoCreditoCargaExistenteDTO rows.
     */
    List<EstornoDeducaoCreditoCargaExistenteDTO> getCargaEstornoDeducaoCredito(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

    List<EstornoDeducaoCreditoMaDTO> findEstornosMa(@Param("entidade") Long entidade, @Param("dataInicial") LocalDate dataInicial,
                                                    @Param("dataFinal") LocalDate dataFinal);
}
