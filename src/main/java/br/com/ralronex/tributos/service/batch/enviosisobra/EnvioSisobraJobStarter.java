/*
 * Launches the Spring Batch jobs that send alvará and habite-se documents to the Sisobra service,
 * returning the job execution id. Each launch first checks the configured service URL and the
 * principal entity's certificate. Then, in one transaction, it ensures the documents exist, flags
 * them PROCESSANDO, and rejects the whole selection if any was already being processed. The
 * resulting ids go to the job as a comma-separated parameter. If the launch fails, the ids still
 * in PROCESSANDO are moved to ERRO in a separate transaction and the exception is rethrown.
 */
package br.com.ralronex.tributos.service.batch.enviosisobra;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.enums.sisobra.TipoDocumento;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.sisobra.SisObraAlvaraEnvioService;
import br.com.ralronex.tributos.service.sisobra.SisObraHabiteseEnvioService;
import br.com.ralronex.tributos.service.sisobra.SisObraServiceUtils;

import java.util.List;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Slf4j
@Service
public class EnvioSisobraJobStarter {

    /**
     * Single-element filter list, used as the "not in" condition when marking and as the "in"
     * condition when reverting, so both updates only touch the intended rows.
     */
    private static final List<SituacaoEnvioSisobra> PROCESSANDO =
            List.of(SituacaoEnvioSisobra.PROCESSANDO);

    private final JobLauncher jobLauncher;
    private final Job alvaraJob;
    private final Job habiteseJob;
    private final SisObraAlvaraRepository alvaraRepository;
    private final SisObraHabiteseRepository habiteseRepository;
    private final SisObraServiceUtils sisObraServiceUtils;
    private final ContextService contextService;
    private final SisObraAlvaraEnvioService alvaraEnvioService;
    private final SisObraHabiteseEnvioService habiteseEnvioService;
    private final TransactionTemplate transactionTemplate;

    public EnvioSisobraJobStarter(JobLauncher jobLauncher,
                                   @Qualifier("envioSisobraAlvaraJob")  Job alvaraJob,
                                   @Qualifier("envioSisobraHabiteseJob") Job habiteseJob,
                                   SisObraAlvaraRepository alvaraRepository,
                                   SisObraHabiteseRepository habiteseRepository,
                                   SisObraServiceUtils sisObraServiceUtils,
                                   ContextService contextService,
                                   SisObraAlvaraEnvioService alvaraEnvioService,
                                   SisObraHabiteseEnvioService habiteseEnvioService,
                                   PlatformTransactionManager transactionManager) {
        this.jobLauncher = jobLauncher;
        this.alvaraJob = alvaraJob;
        this.habiteseJob = habiteseJob;
        this.alvaraRepository = alvaraRepository;
        this.habiteseRepository = habiteseRepository;
        this.sisObraServiceUtils = sisObraServiceUtils;
        this.contextService = contextService;
        this.alvaraEnvioService = alvaraEnvioService;
        this.habiteseEnvioService = habiteseEnvioService;
        // A programmatic template lets marking and reverting commit as separate transactions. The
        // marking is committed before the job is launched, so a failed launch cannot roll it back
        // and needs the explicit revert below.
        this.transactionTemplate = new TransactionTemplate(transactionManager);
    }

    public Long lancarEnvioAlvara(List<SisObraAlvaraDTO> documentos) {
        validarCertificado();

        // Ensuring, marking and the conflict check share one transaction, so an exception from
        // validarSemConflito also rolls back any documents created and any situations changed
        // here.
        List<Long> ids = transactionTemplate.execute(status -> {
            var garantidos = alvaraEnvioService.garantirAlvaras(documentos);
            var garantidosIds = garantidos.ids();
            // Only rows not already PROCESSANDO are updated, and the returned count is how many
            // this call actually claimed.
            int marcados = alvaraRepository.updateSituacaoEnvioByIdsAndSituacaoNotIn(
                    garantidosIds, SituacaoEnvioSisobra.PROCESSANDO, PROCESSANDO);
            // Example with no new documents: 4 ids found, but only 3 marked because one was
            // already PROCESSANDO, so 3 < 4 and the selection is rejected.
            validarSemConflito(marcados + garantidos.novos(),
                    alvaraRepository.countByIdIn(garantidosIds));
            return garantidosIds;
        });

        var params = buildParams(TipoDocumento.ALVARA.name(), ids);

        log.info("Lançando job Envio Sisobra Alvará: totalDocs={}", ids.size());

        // executarJob wraps launch failures in EloValidationException. The revert runs before
        // rethrowing and only moves rows that are still PROCESSANDO to ERRO.
        try {
            return executarJob(alvaraJob, params);
        } catch (Exception e) {
            reverterParaErroAlvara(ids);
            throw e;
        }
    }

    /**
     * Same sequence as lancarEnvioAlvara, but using the habite-se service, repository and job.
     */
    public Long lancarEnvioHabitese(List<SisObraHabiteseDTO> documentos) {
        validarCertificado();

        List<Long> ids = transactionTemplate.execute(status -> {
            var garantidos = habiteseEnvioService.garantirHabiteses(documentos);
            var garantidosIds = garantidos.ids();
            int marcados = habiteseRepository.updateSituacaoEnvioByIdsAndSituacaoNotIn(
                    garantidosIds, SituacaoEnvioSisobra.PROCESSANDO, PROCESSANDO);
            validarSemConflito(marcados + garantidos.novos(),
                    habiteseRepository.countByIdIn(garantidosIds));
            return garantidosIds;
        });

        var params = buildParams(TipoDocumento.HABITE_SE.name(), ids);

        log.info("Lançando job Envio Sisobra Habite-se: totalDocs={}", ids.size());

        try {
            return executarJob(habiteseJob, params);
        } catch (Exception e) {
            reverterParaErroHabitese(ids);
            throw e;
        }
    }

    /**
     * Runs before any database change, so a missing URL or an expired certificate leaves the
     * documents' situation untouched.
     */
    private void validarCertificado() {
        sisObraServiceUtils.validarUrlServicoConfigurada();
        var certificado = sisObraServiceUtils.getCertificadoByEntidade(contextService.getEntidadePrincipal());
        certificado.validarVigencia();
    }

    private Long executarJob(Job job, JobParameters params) {
        try {
            // The id returned is that of the JobExecution created by the launcher.
            return jobLauncher.run(job, params).getId();
        } catch (Exception e) {
            // Every launcher exception, checked or not, is turned into a validation exception that
            // carries the original message.
            throw new EloValidationException("Erro ao lançar tarefa de envio: " + e.getMessage());
        }
    }

    private void reverterParaErroAlvara(List<Long> ids) {
        transactionTemplate.executeWithoutResult(status ->
                alvaraRepository.updateSituacaoEnvioByIdsAndSituacaoIn(
                        ids, SituacaoEnvioSisobra.ERRO, PROCESSANDO));
    }

    private void reverterParaErroHabitese(List<Long> ids) {
        transactionTemplate.executeWithoutResult(status ->
                habiteseRepository.updateSituacaoEnvioByIdsAndSituacaoIn(
                        ids, SituacaoEnvioSisobra.ERRO, PROCESSANDO));
    }

    // Documents not newly marked nor newly created were already being processed
    private void validarSemConflito(int cobertos, int existentes) {
        // Fewer covered documents than existing ones means at least one was already PROCESSANDO
        // and could not be claimed.
        if (cobertos < existentes) {
            throw new EloValidationException("Um ou mais documentos selecionados já estão em processamento. Aguarde a conclusão.");
        }
    }

    private JobParameters buildParams(String tipoDocumento, List<Long> ids) {
        // Example: ids [3, 7] become documentIds "3,7" with totalItems 2.
        String documentIds = ids.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(","));
        return new JobParametersBuilder()
                .addString("tipoDocumento", tipoDocumento)
                .addString("documentIds", documentIds)
                .addLong("totalItems", (long) ids.size())
                .addLong("timestamp", System.currentTimeMillis())
                .toJobParameters();
    }
}
