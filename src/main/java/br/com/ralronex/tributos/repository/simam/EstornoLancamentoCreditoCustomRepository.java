/*
 * Declares the custom queries for credit-posting reversals: one lists the reversals in a period,
 * the other lists existing load data for an entity and period.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoDTO;

import java.time.LocalDate;
import java.util.List;

import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EstornoLancamentoCreditoCustomRepository {

    /**
     * Receives the entity as a domain object, while the other method receives only its numeric id.
     */
    List<EstornoLancamentoCreditoDTO> findEstornos(Entidade entidade, LocalDate dataInicial,
            LocalDate dataFinal);

    List<EstornoLancamentoCreditoCargaExistenteDTO> getCargaExistenteEstornoLancamentoCredito(
            @Param("entidade") Long entidade,
            @Param("dataInicial") LocalDate dataInicial,
            @Param("dataFinal") LocalDate dataFinal);
}
