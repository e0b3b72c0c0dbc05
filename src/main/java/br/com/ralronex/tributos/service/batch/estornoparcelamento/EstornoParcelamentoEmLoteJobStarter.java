/*
 * Creates and launches batch reversals (estorno) of installment agreements through a Spring Batch
 * job. startJob refuses to run while an execution of this job type is already running. Otherwise
 * it persists a generation header with one PENDENTE item per request, then launches the job with
 * the generation id. relaunchJob reruns an existing generation, counting only the items whose
 * situation allows reprocessing. Both launches add a timestamp parameter, so every launch is a new
 * job instance.
 */
package br.com.ralronex.tributos.service.batch.estornoparcelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLote;
import br.com.ralronex.tributos.domain.parcelamento.GeracaoEstornoParcelamentoEmLoteItem;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoGeracaoEstornoParcelamentoItem;
import br.com.ralronex.tributos.dto.parcelamento.AiseEstornoParcelamentoDTO;
import br.com.ralronex.tributos.repository.parcelamento.GeracaoEstornoParcelamentoEmLoteItemRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.GeracaoEstornoParcelamentoEmLoteService;

import java.time.LocalDate;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class EstornoParcelamentoEmLoteJobStarter {

    private final JobLauncher jobLauncher;
    private final Job job;
    private final JobExplorer jobExplorer;
    private final GeracaoEstornoParcelamentoEmLoteService geracaoService;
    private final GeracaoEstornoParcelamentoEmLoteItemRepository itemRepository;

    public EstornoParcelamentoEmLoteJobStarter(JobLauncher jobLauncher,
                                               @Qualifier("EstornoParcelamentoEmLoteBatchJob") Job job,
                                               JobExplorer jobExplorer,
                                               GeracaoEstornoParcelamentoEmLoteService geracaoService,
                                               GeracaoEstornoParcelamentoEmLoteItemRepository itemRepository) {
        this.jobLauncher = jobLauncher;
        this.job = job;
        this.jobExplorer = jobExplorer;
        this.geracaoService = geracaoService;
        this.itemRepository = itemRepository;
    }

    public JobExecution startJob(List<AiseEstornoParcelamentoDTO> requests) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {

        // The running check happens before anything is saved, so a rejected request leaves no
        // generation behind.
        if (isJobRunning()) {
            throw new EloValidationException("Já existe um job de estorno de parcelamento em lote em execução. Aguarde a conclusão antes de iniciar outro.");
        }

        GeracaoEstornoParcelamentoEmLote geracao = buildGeracao(requests);
        // Saving first assigns the generation id that the job receives as idGeracao.
        geracaoService.save(geracao, null);
        log.info("Geração de estorno de parcelamento em lote criada com id={}, total de itens={}", geracao.getId(), requests.size());

        JobParameters jobParameters = new JobParametersBuilder()
                .addLong("timestamp", System.currentTimeMillis())
                .addLong("idGeracao", geracao.getId())
                .addLong("totalItems", (long) requests.size())
                .toJobParameters();

        // Returns the JobExecution produced by the launcher, and the launcher's checked exceptions
        // propagate to the caller.
        return jobLauncher.run(job, jobParameters);
    }

    // Header data (motivo, retornaOrigem, indevido) is taken from the first request
    private GeracaoEstornoParcelamentoEmLote buildGeracao(List<AiseEstornoParcelamentoDTO> requests) {
        // An empty request list fails here, with the index exception thrown by List.get, before
        // anything is persisted.
        AiseEstornoParcelamentoDTO primeiro = requests.get(0);

        GeracaoEstornoParcelamentoEmLote geracao = new GeracaoEstornoParcelamentoEmLote();
        geracao.setDataInclusao(LocalDate.now());
        geracao.setMotivo(primeiro.getMotivo());
        geracao.setRetornaOrigem(primeiro.getRetornaOrigem());
        geracao.setIndevido(primeiro.getIndevido());
        geracao.setUsuario(SecurityUtils.getUserAise());
        geracao.setSituacao(SituacaoGeracaoEstornoParcelamento.EM_ANDAMENTO);

        requests.forEach(r -> {
            // A Parcelamento carrying only its id is enough to reference the existing agreement
            // from the item.
            Parcelamento parcelamento = new Parcelamento();
            parcelamento.setId(r.getIdParcelamento());

            GeracaoEstornoParcelamentoEmLoteItem item = new GeracaoEstornoParcelamentoEmLoteItem();
            item.setParcelamento(parcelamento);
            // Every item starts as PENDENTE and is attached to the header through addItem.
            item.setSituacao(SituacaoGeracaoEstornoParcelamentoItem.PENDENTE);
            geracao.addItem(item);
        });

        return geracao;
    }

    /**
     * Reuses the existing generation rather than creating a new one, and does not perform the
     * running-job check that startJob does.
     */
    public JobExecution relaunchJob(Long idGeracao, boolean skipBloqueioJudicial) throws JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException, JobInstanceAlreadyCompleteException {
        // Counts only the items in the situations returned by getSituacoesParaReprocessar, and
        // that count is passed as totalItems for this run.
        long totalItems = itemRepository.countByGeracaoIdAndSituacaoIn(
                idGeracao, SituacaoGeracaoEstornoParcelamentoItem.getSituacoesParaReprocessar());

        JobParameters jobParameters = new JobParametersBuilder()
                .addLong("timestamp", System.currentTimeMillis())
                .addLong("idGeracao", idGeracao)
                .addLong("totalItems", totalItems)
                .addString("skipBloqueioJudicial", String.valueOf(skipBloqueioJudicial))
                .toJobParameters();

        log.info("Relançando job de estorno de parcelamento em lote para geração id={}, itens a processar={}, skipBloqueioJudicial={}",
                idGeracao, totalItems, skipBloqueioJudicial);
        return jobLauncher.run(job, jobParameters);
    }

    public boolean isJobRunning() {
        // True when at least one execution of the job name taken from
        // JobType.ESTORNO_PARCELAMENTO_EM_LOTE is currently running.
        return !jobExplorer.findRunningJobExecutions(JobType.ESTORNO_PARCELAMENTO_EM_LOTE.getTipo()).isEmpty();
    }
}
