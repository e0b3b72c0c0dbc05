/*
 * Starts the baixa automática Spring Batch job for one payment lot identified by entidade,
 * exercício and lote. startJob refuses with EloValidationException when a verification task for
 * the same lot is still running, or when a job of the baixa automática type with the same three
 * values is in progress. Only after both guards pass does it load the lot and ask it to verify its
 * situation. It then builds the job parameters and hands the job to the JobLauncher.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.VerificarExistenciaJobService;

import java.util.Date;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class BaixaAutomaticaJobStarter {

    private final JobLauncher jobLauncher;

    private final VerificarExistenciaJobService verificarExistenciaJobService;

    private final Job baixaAutomaticaBatchJob;

    private final PagamentoLoteService pagamentoLoteService;

    private final TarefaAssincronaService tarefaAssincronaService;

    /**
     * The Qualifier selects the Job bean named baixaAutomaticaBatchJob among the application's Job
     * beans.
     */
    public BaixaAutomaticaJobStarter(
        JobLauncher jobLauncher,
        VerificarExistenciaJobService verificarExistenciaJobService,
        @Qualifier("baixaAutomaticaBatchJob") Job baixaAutomaticaBatchJob,
        PagamentoLoteService pagamentoLoteService,
        TarefaAssincronaService tarefaAssincronaService
    ) {
        this.jobLauncher = jobLauncher;
        this.verificarExistenciaJobService = verificarExistenciaJobService;
        this.baixaAutomaticaBatchJob = baixaAutomaticaBatchJob;
        this.pagamentoLoteService = pagamentoLoteService;
        this.tarefaAssincronaService = tarefaAssincronaService;
    }

    public JobExecution startJob(
        Long entidade,
        Long exercicio,
        Long lote
    ) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException {

        // The string form of this composite id is the value looked up under the ID_PAGAMENTO_LOTE
        // key, so it must match how the running task recorded the lot.
        PagamentoLoteId pagamentoLoteId = PagamentoLoteId.of(entidade, exercicio, lote);

        Boolean tarefaEmExecucao = tarefaAssincronaService.existsProcessoEmExecucao(
            TipoTarefaAssincrona.VERIFICACAO_PAGAMENTO_LOTE,
            "ID_PAGAMENTO_LOTE",
            pagamentoLoteId.toString()
        );

        // Boolean.TRUE.equals treats a null answer like false, so only an explicit true blocks the
        // launch.
        if (Boolean.TRUE.equals(tarefaEmExecucao)) {

            throw new EloValidationException("Já existe uma tarefa em execução para o Lote Pagamento informado!");
        }

        // A second guard over batch executions, keyed on entidade, exercício, lote and the tipo
        // string of the baixa automática job type.
        boolean existeJobComMesmosParametros = verificarExistenciaJobService
                .existeJobEmAndamento(entidade,
                                      exercicio,
                                      lote,
                                      JobType.BAIXA_AUTOMATICA.getTipo()
                );

        if (existeJobComMesmosParametros) {
            throw new EloValidationException("Este lote já se encontra em processamento.");
        }

        PagamentoLote pagamentoLote = this.pagamentoLoteService.findByPagamentoLote(entidade, exercicio, lote);

        // This runs after both concurrency guards, so the lot is loaded and inspected only when no
        // other run for it is in progress.
        pagamentoLote.verificaSituacaoLote();

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addLong("entidade", entidade);
        jobParametersBuilder.addLong("exercicio", exercicio);
        jobParametersBuilder.addLong("lote", lote);
        // The timestamp is an identifying parameter, so each launch is a distinct Spring Batch job
        // instance. Re-running the same lot after a completed run therefore does not hit
        // JobInstanceAlreadyCompleteException.
        jobParametersBuilder.addDate("data", new Date());

        // The returned JobExecution carries the status of the run, which is already final with a
        // synchronous launcher and may still be in progress with an asynchronous one.
        return jobLauncher.run(
                baixaAutomaticaBatchJob,
                jobParametersBuilder.toJobParameters()
        );
    }

}
