/*
 * Starts the Spring Batch job that moves petitions to a new document situation, either for a whole
 * lot or for an explicit list of petition ids. startJob picks the path by whether the DTO carries
 * a lot id. Each path first refuses the request when a running execution of the same job already
 * covers that lot or any of those ids. It then builds job parameters holding the target situation
 * id, its observation and the launch time. executarJob launches the injected job and turns Spring
 * Batch launch exceptions into EloValidationException with a user-facing message.
 */
package br.com.ralronex.tributos.service.batch.peticao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.documento.SituacaoDocumentoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CancelamentoPeticaoEmLoteDTO;
import br.com.ralronex.tributos.service.documento.peticao.LotePeticaoService;
import br.com.ralronex.tributos.util.ListUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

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

@Service
public class CancelamentoPeticaoEmLoteJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job cancelamentoPeticaoEmLoteBatchJob;
    private final LotePeticaoService lotePeticaoService;
    public CancelamentoPeticaoEmLoteJobStarter(JobLauncher jobLauncher,
                                               JobExplorer jobExplorer,
                                               @Qualifier("cancelamentoPeticaoEmLoteBatchJob") Job cancelamentoPeticaoEmLoteBatchJob,
                                               LotePeticaoService lotePeticaoService) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.cancelamentoPeticaoEmLoteBatchJob = cancelamentoPeticaoEmLoteBatchJob;
        this.lotePeticaoService = lotePeticaoService;
    }

    /**
     * A non-null lot id takes precedence, so any petition ids in the DTO are ignored when both are
     * set. Both paths dereference the situation DTO and its inner situation, so neither may be
     * null.
     */
    public JobExecution startJob(CancelamentoPeticaoEmLoteDTO dto) {
        SituacaoDocumentoDTO situacao = dto.getSituacao();

        if (Objects.nonNull(dto.getIdLote())) {
            return runByIdLote(dto.getIdLote(), situacao);
        }
        return runByIdsPeticao(dto.getIdsPeticao(), situacao);
    }

    private JobExecution runByIdLote(Long idLote, SituacaoDocumentoDTO situacao) {
        // Refuses the lot when a running execution already has the same idLote parameter, then
        // checks that the lot exists.
        validaSeExisteJobEmExecucaoParaMesmoLote(idLote);
        validaLoteExiste(idLote);

        // The current date is an identifying parameter, so relaunching the same lot with the same
        // situation creates a new job instance instead of being refused as an already completed
        // instance.
        JobParameters params = new JobParametersBuilder()
                .addLong("idLote", idLote)
                .addLong("idSituacaoDocumento", situacao.getSituacao().getId())
                .addString("observacao", situacao.getObservacao())
                .addDate("data", new Date())
                .toJobParameters();

        return executarJob(params);
    }

    private JobExecution runByIdsPeticao(List<Long> idsPeticao, SituacaoDocumentoDTO situacao) {
        // Null and empty lists are both refused before any job lookup.
        if (Objects.isNull(idsPeticao) || idsPeticao.isEmpty()) {
            throw new EloValidationException("Nenhuma Petição selecionada para cancelamento");
        }

        validaSeExisteJobEmExecucaoParaIdsPeticao(idsPeticao);

        // Ids are packed into one comma-separated string, so [10, 20, 30] becomes "10,20,30".
        // validaSeExisteJobEmExecucaoParaIdsPeticao reads this same key back from running
        // executions, so the key and the format must stay in step.
        JobParameters params = new JobParametersBuilder()
                .addString("idsPeticao", idsPeticao.stream().map(String::valueOf).collect(Collectors.joining(",")))
                .addLong("idSituacaoDocumento", situacao.getSituacao().getId())
                .addString("observacao", situacao.getObservacao())
                .addDate("data", new Date())
                .toJobParameters();

        return executarJob(params);
    }

    /**
     * Each checked launch exception becomes an EloValidationException. The original exception is
     * not attached, so only the message reaches the caller.
     */
    private JobExecution executarJob(JobParameters params) {
        try {
            return jobLauncher.run(cancelamentoPeticaoEmLoteBatchJob, params);
        } catch (JobExecutionAlreadyRunningException e) {
            throw new EloValidationException("Job Cancelamento Petição em Lote já está sendo executado");
        } catch (JobRestartException e) {
            throw new EloValidationException("Não foi possível reiniciar o Job Cancelamento Petição em Lote");
        } catch (JobParametersInvalidException e) {
            throw new EloValidationException("Parâmetros para o Job Cancelamento Petição em Lote estão inválidos. Verifique!");
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new EloValidationException("Não é possível reiniciar o Job Cancelamento Petição em Lote, pois foi concluído com sucesso");
        }
    }

    private void validaSeExisteJobEmExecucaoParaMesmoLote(Long idLote) {
        // Executions started by ids carry no idLote parameter, so getLong yields null for them and
        // equals never matches. Only lot-based runs for the same lot conflict.
        boolean existeJobEmExecucao = jobExplorer.findRunningJobExecutions(JobType.CANCELAMENTO_PETICAO_EM_LOTE.getTipo())
                .stream()
                .anyMatch(job -> idLote.equals(job.getJobParameters().getLong("idLote")));

        if (existeJobEmExecucao) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }
    }

    /**
     * Reads the idsPeticao string of every running execution of this job and turns it back into a
     * list with ListUtils. It fails on the first entry that is also in the request. Executions
     * started by lot have no such parameter and are filtered out. For example, a running job with
     * "10,20" and a request for [20, 30] is refused, naming id 20.
     */
    private void validaSeExisteJobEmExecucaoParaIdsPeticao(List<Long> idsPeticao) {
        jobExplorer.findRunningJobExecutions(JobType.CANCELAMENTO_PETICAO_EM_LOTE.getTipo())
                   .stream()
                   .map(job -> job.getJobParameters().getString("idsPeticao"))
                   .filter(Objects::nonNull)
                   .flatMap(ids -> ListUtils.getListFromStringWithComma(ids).stream())
                   .filter(idsPeticao::contains)
                   .findFirst()
                   .ifPresent(idConflitante -> {
                       // Thrown inside ifPresent; because it is unchecked, it leaves the stream
                       // and propagates out of startJob.
                       throw new EloValidationException(String.format("A Petição com id: %d já está sendo processada em outro job.", idConflitante));
                   });
    }

    /**
     * The lot path is the only one that checks existence before launching.
     */
    private void validaLoteExiste(Long idLote) {
        if (!lotePeticaoService.existsById(idLote)) {
            throw new EloValidationException(String.format("Lote de Petição com id: %d não foi encontrado!", idLote));
        }
    }

}
