/*
 * Data access for the export records of a scheduled routine, each tied to a batch job execution.
 * The two queries chain: find the greatest job for a schedule, then list that job's records.
 */
package br.com.ralronex.tributos.repository.agendamentorotina;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotinaExportacao;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface AgendamentoRotinaExportacaoRepository extends CrudRepository<AgendamentoRotinaExportacao, Long> {

    @Query("select max(batchJobExportacao) from AgendamentoRotinaExportacao " +
            "where agendamentoRotina = :agendamentoRotina")
    BatchJobExecution getLastJobAgendamentoExportacao(AgendamentoRotina agendamentoRotina);

    /**
     * Lists every export row for the given schedule and job execution, for example the job
     * returned by the query above.
     */
    List<AgendamentoRotinaExportacao> findByAgendamentoRotinaAndBatchJobExportacao(AgendamentoRotina proximoAgendamento,
                                                                                   BatchJobExecution lastJobAgendamento);
}
