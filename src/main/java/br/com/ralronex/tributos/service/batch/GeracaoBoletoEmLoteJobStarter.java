/*
 * Launches the batch job that generates boletos for the items of a lote. Two checks guard the
 * launch: no running execution of that job type may have the same idLote, and the lote must have
 * at least one item in one of the apt situations. Rejections are thrown as EloValidationException
 * before anything is launched. The job receives the lote id, the current time and a thread count
 * read from the tenant.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.SituacaoGeracaoBoleto;
import br.com.ralronex.tributos.repository.LoteGeracaoBoletoItemRepository;

import java.util.Date;
import java.util.List;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class GeracaoBoletoEmLoteJobStarter {

    /**
     * Item situations that still allow boleto generation; an item in any other situation does not
     * count toward the check in startJob.
     */
    private static final List<SituacaoGeracaoBoleto> SITUACOES_APTAS = List.of(
            SituacaoGeracaoBoleto.SEM_GERACAO,
            SituacaoGeracaoBoleto.BOLETO_PARCIALMENTE_GERADO,
            SituacaoGeracaoBoleto.ERRO_GERACAO_BOLETO
    );

    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    private final Job geracaoBoletoEmLoteJob;
    private final LoteGeracaoBoletoItemRepository loteGeracaoBoletoItemRepository;

    public GeracaoBoletoEmLoteJobStarter(JobExplorer jobExplorer, JobLauncher jobLauncher,
                                         @Qualifier("geracaoBoletoEmLoteJob") Job geracaoBoletoEmLoteJob,
                                         LoteGeracaoBoletoItemRepository loteGeracaoBoletoItemRepository) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.geracaoBoletoEmLoteJob = geracaoBoletoEmLoteJob;
        this.loteGeracaoBoletoItemRepository = loteGeracaoBoletoItemRepository;
    }

    public JobExecution startJob(Long idLote) throws JobParametersInvalidException,
            JobExecutionAlreadyRunningException,
            JobRestartException,
            JobInstanceAlreadyCompleteException {

        final var existeJobEmAndamento = jobExplorer.findRunningJobExecutions(JobType.GERACAO_BOLETO_EM_LOTE.getTipo())
                .stream()
                .anyMatch(je -> idLote.equals(je.getJobParameters().getLong("idLote")));

        if (existeJobEmAndamento) {
            throw new EloValidationException(String.format("Já existe uma geração de boletos em andamento para o lote %d.", idLote));
        }

        // This is an existence query, so no item rows are loaded. A lote with no items at all is
        // rejected the same way as one whose items are all in other situations.
        final var temItemApto = loteGeracaoBoletoItemRepository.existsByLoteIdAndSituacaoIn(idLote, SITUACOES_APTAS);
        if (!temItemApto) {
            throw new EloValidationException(String.format("Não existem itens aptos para geração de boletos no lote %d.", idLote));
        }

        // The thread count comes from the tenant's threads.calculo attribute and is 1 when the
        // attribute or the tenant (single-tenant start) is absent. A non-numeric value makes
        // parseLong throw NumberFormatException.
        final var quantidadeTreads = Long.parseLong(java.util.Optional.ofNullable(TenantContextHolder.getTenant())
                .flatMap(tenant -> tenant.getAttribute("threads.calculo")).orElse("1"));

        final var builder = new JobParametersBuilder();
        builder.addLong("idLote", idLote);
        // The current timestamp makes every launch a distinct job instance, so the same lote can
        // be processed again once an earlier run has ended.
        builder.addDate("data", new Date());
        builder.addLong("threads", quantidadeTreads);

        return jobLauncher.run(geracaoBoletoEmLoteJob, builder.toJobParameters());
    }
}
