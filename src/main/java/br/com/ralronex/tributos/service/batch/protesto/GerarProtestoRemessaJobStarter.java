/*
 * Launches the Spring Batch job that generates a protest remittance for the CRA from a
 * GerarProtestoRemessaDTO. startJob runs its checks in order. The active protest system must not
 * be CENPROTMS, the DTO must pass ProtestoService validation, and no running execution may carry
 * the same serialized DTO. Only then does it create and save a remittance record and launch the
 * job. The record's id and the DTO's JSON are passed as parameters under the two constant keys.
 */
package br.com.ralronex.tributos.service.batch.protesto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.dto.GerarProtestoRemessaDTO;
import br.com.ralronex.tributos.enums.cenprot.TipoSistemaProtesto;
import br.com.ralronex.tributos.service.ParametroProtestoService;
import br.com.ralronex.tributos.service.ProtestoRemessaService;
import br.com.ralronex.tributos.service.ProtestoService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Objects;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class GerarProtestoRemessaJobStarter {

    /**
     * Parameter keys for the launch; validateJobRunningWith also reads GERAR_PROTESTO_REMESSA_DTO
     * back from running executions.
     */
    private static final String ID_PROTESTO_REMESSA = "idProtestoRemessa";
    private static final String GERAR_PROTESTO_REMESSA_DTO = "gerarProtestoRemessaDTO";

    private final ObjectMapper objectMapper;
    private final JobExplorer jobExplorer;
    private final JobLauncher jobLauncher;
    private final Job gerarProtestoRemessaBatchJob;
    private final ProtestoRemessaService protestoRemessaService;
    private final ProtestoService protestoService;
    private final ParametroProtestoService parametroProtestoService;

    public GerarProtestoRemessaJobStarter(ObjectMapper objectMapper,
                                          JobLauncher jobLauncher,
                                          JobExplorer jobExplorer,
                                          @Qualifier("gerarProtestoRemessaBatchJob") Job gerarProtestoRemessaBatchJob,
                                          ProtestoRemessaService protestoRemessaService,
                                          ProtestoService protestoService,
                                          ParametroProtestoService parametroProtestoService) {
        this.objectMapper = objectMapper;
        this.jobExplorer = jobExplorer;
        this.jobLauncher = jobLauncher;
        this.gerarProtestoRemessaBatchJob = gerarProtestoRemessaBatchJob;
        this.protestoRemessaService = protestoRemessaService;
        this.protestoService = protestoService;
        this.parametroProtestoService = parametroProtestoService;
    }

    public JobExecution startJob(GerarProtestoRemessaDTO gerarProtestoRemessaDTO) {
        
        //CRA so pode ser utilizado se o sistema CENPROTMS nao estiver ativo
        validarCRADisponivel();
        
        protestoService.validateProtestosParaGerarRemessa(gerarProtestoRemessaDTO);
        
        // The DTO is serialized once, and the same string serves both the duplicate check and the
        // job parameter. The comparison therefore matches exactly what earlier launches stored.
        String jobParamterGerarProtestoRemessaDTO = getStringFrom(gerarProtestoRemessaDTO);
        validateJobRunningWith(jobParamterGerarProtestoRemessaDTO);

        try {
            JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
            // The remittance record is created and saved only after every check passes. Its id
            // goes into the parameters next to the DTO string, so two launches with the same DTO
            // still differ by that id.
            jobParametersBuilder.addLong(ID_PROTESTO_REMESSA, protestoRemessaService.createAndSave().getId());
            jobParametersBuilder.addString(GERAR_PROTESTO_REMESSA_DTO, jobParamterGerarProtestoRemessaDTO);
            return jobLauncher.run(gerarProtestoRemessaBatchJob, jobParametersBuilder.toJobParameters());
        } catch (Exception e) {
            throw new EloValidationException("Erro ao iniciar job de geração da remessa de protestos para o CRA. " + e.getMessage());
        }
    }

    private String getStringFrom(GerarProtestoRemessaDTO gerarProtestoRemessaDTO) {
        try {
            return objectMapper.writeValueAsString(gerarProtestoRemessaDTO);
        } catch (JsonProcessingException jpe) {
            // A serialization failure is reported as a validation error, before any running-job
            // lookup or record creation.
            throw new EloValidationException("Erro ao converter objeto em string. " + jpe.getMessage());
        }
    }

    private void validateJobRunningWith(String jobParamterGerarProtestoRemessaDTO) {
        // A conflict needs the exact same JSON text. Two requests count as duplicates only when
        // their DTOs serialize identically, including field order and list order.
        boolean hasJobRunning = jobExplorer.findRunningJobExecutions(JobType.GERAR_PROTESTO_REMESSA.getTipo())
                                           .stream()
                                           .anyMatch(jobExecution -> Objects.equals(jobParamterGerarProtestoRemessaDTO,
                                                   jobExecution.getJobParameters().getString(GERAR_PROTESTO_REMESSA_DTO)));

        if (hasJobRunning) {
            throw new EloValidationException("Já existe uma geração de remessa de protesto em execução para os protestos selecionados.");
        }
    }

    /**
     * Only CENPROTMS blocks the call; any other value returned here, null included, lets the CRA
     * path go on.
     */
    private void validarCRADisponivel() {
        TipoSistemaProtesto sistemaAtivo = parametroProtestoService.getSistemaProtestoAtivo();
        
        if(sistemaAtivo == TipoSistemaProtesto.CENPROTMS) {
            throw new EloValidationException("Sistema CENPROTMS está ativo. Desative o CENPROTMS antes de usar CRA.");
        }
        
    }

}
