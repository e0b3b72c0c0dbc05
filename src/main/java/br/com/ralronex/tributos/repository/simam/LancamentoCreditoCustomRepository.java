/*
 * Contract for credit-launch queries: existing loads for an entity and date range, the loads of a
 * single implantation control selected by its id, and launch listings per person and period.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.dto.simam.LancamentoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;

public interface LancamentoCreditoCustomRepository {

    List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCredito (@Param("entidade") Long entidade,
            @Param("dataInicial") LocalDate dataInicio, @Param("dataFinal") LocalDate dataFim);

    /**
     * Takes the control id as the only filter, with no entity or date range.
     */
    List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCreditoImplantacaoSaldo(@Param("idControle") Long id);

    List<LancamentoCreditoDTO> findLancamentos(@Param("entidade") Long entidade, @Param("idPessoa") Long idPessoa,
            @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal);

}
