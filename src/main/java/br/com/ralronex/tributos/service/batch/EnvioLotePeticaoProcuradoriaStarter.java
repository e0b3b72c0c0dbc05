/*
 * Starts the Spring Batch job that sends a lote de petição to the procuradoria. It first rejects
 * the request if a running execution of that job type already carries the same idLote. It then
 * loads the lote and makes sure it has an EnvioLotePeticao record, reusing the linked one or
 * creating one. That record is flushed so it has an id, and the lote id and the record id are
 * passed to the job as its parameters.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.EnvioLotePeticao;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.repository.documento.EnvioLotePeticaoRepository;
import br.com.ralronex.tributos.service.documento.peticao.LotePeticaoService;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.Objects;
import java.util.Optional;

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
public class EnvioLotePeticaoProcuradoriaStarter {

    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    /**
     * Launched by startJob; the qualifier picks this Job bean by name.
     */
    private final Job envioPeticaoProcuradoriaBatchJob;
    private final LotePeticaoService lotePeticaoService;
    private final EnvioLotePeticaoRepository envioPeticaoRepository;

    public EnvioLotePeticaoProcuradoriaStarter(JobExplorer jobExplorer, JobLauncher jobLauncher,
                                @Qualifier("envioPeticaoProcuradoriaBatchJob") Job envioPeticaoProcuradoriaBatchJob,
                                LotePeticaoService lotePeticaoService, EnvioLotePeticaoRepository envioPeticaoRepository) {
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.envioPeticaoProcuradoriaBatchJob = envioPeticaoProcuradoriaBatchJob;
        this.lotePeticaoService = lotePeticaoService;
        this.envioPeticaoRepository = envioPeticaoRepository;
    }

    public JobExecution startJob(Long idLote) throws JobParametersInvalidException, JobExecutionAlreadyRunningException,
                                                     JobRestartException, JobInstanceAlreadyCompleteException,
                                                     JsonProcessingException {

        // Only executions the JobExplorer reports as running for this job type are scanned, so
        // finished or failed runs for the same lote do not block a new start; for example, a
        // running execution with idLote 7 blocks startJob(7) but not startJob(8).
        boolean existeJobComMesmosParametros = jobExplorer
                .findRunningJobExecutions(JobType.ENVIA_LOTE_PETICAO_PROCURADORIA.getTipo())
                .stream()
                .anyMatch(jobExecution -> {
                    Long parametroIdPeticao = jobExecution.getJobParameters().getLong("idLote");
                    return parametroIdPeticao.equals(idLote);
                });

        if (existeJobComMesmosParametros) {
            throw new EloValidationException(String.format("O Lote Petição de id: %d já se encontra em processamento.", idLote));
        }

        Optional<LotePeticao> lotePeticaoOptional = lotePeticaoService.findById(idLote);

        if (!lotePeticaoOptional.isPresent()) {
            throw new EloValidationException(String.format("Não foi possível encontrar nenhum Lote com id: %d.", idLote));
        }

        LotePeticao lotePeticao = lotePeticaoOptional.get();
        EnvioLotePeticao envioLotePeticao = lotePeticaoOptional.get().getEnvioLotePeticao();

        // A lote sent for the first time has no EnvioLotePeticao yet, so a new one is tied to the
        // lote and the save below persists the link; an existing one is saved again as it is.
        if(Objects.isNull(envioLotePeticao)) {
            envioLotePeticao = new EnvioLotePeticao();
            envioLotePeticao.setLotePeticao(lotePeticao);
        }

        // saveAndFlush writes the insert or update to the database now, so the id read below is
        // already assigned.
        EnvioLotePeticao envioLotePeticaoSalvo = envioPeticaoRepository.saveAndFlush(envioLotePeticao);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // Both values are identifying parameters and no timestamp is added, so a second launch for
        // a lote whose EnvioLotePeticao already exists repeats the same parameter set, which
        // Spring Batch treats as the same job instance.
        jobParametersBuilder.addLong("idLote", idLote);
        jobParametersBuilder.addLong("idEnvioLotePeticao", envioLotePeticaoSalvo.getId());

        return jobLauncher.run(envioPeticaoProcuradoriaBatchJob, jobParametersBuilder.toJobParameters());
    }
}
