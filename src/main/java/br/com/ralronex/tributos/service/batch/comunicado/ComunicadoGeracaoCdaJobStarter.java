/*
 * Starts the Spring Batch job that generates notices for a CDA simulation batch. If a running
 * execution of that job type already has the same "idLoteSimulacao", the request is rejected.
 * Otherwise a Comunicado is built from the context entity and exercise and the request fields. The
 * validation service adds its duplicate parameters to the builder, the notice is saved, and the
 * job is launched with the batch id and the saved notice key.
 */
package br.com.ralronex.tributos.service.batch.comunicado;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;
import br.com.ralronex.tributos.dto.ComunicadoServiceDTO;
import br.com.ralronex.tributos.enums.OrigemComunicado;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.TipoNotificacaoComunicadoService;
import br.com.ralronex.tributos.service.comunicado.ValidacaoComunicadoService;

import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public class ComunicadoGeracaoCdaJobStarter {

    /**
     * Used both as the key read from the request's identificador map and as the job parameter
     * name, so the running-job check reads back the same value this class stores.
     */
    private static final String ID_SIMULACAO = "idLoteSimulacao";

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final ContextService contextService;
    @Qualifier("comunicadoGeracaoCdaBatchJob")
    private final Job comunicadoGeracaoCdaBatchJob;
    private final ComunicadoRepository comunicadoRepository;
    private final TipoNotificacaoComunicadoService tipoNotificacaoComunicadoService;
    private final ValidacaoComunicadoService validacaoComunicadoService;

    /**
     * The identificador map must hold "idLoteSimulacao" as a String of digits; otherwise the cast
     * or parse below fails, and that happens after the notice has already been saved.
     */
    public JobExecution startJob(ComunicadoServiceDTO comunicadoServiceDTO) throws Exception {

        // Compares as text, so "7" in the request matches a stored Long 7. A running execution
        // missing this parameter makes requireNonNull throw NullPointerException.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
            .findRunningJobExecutions(JobType.COMUNICADO_GERACAO_CDA.getTipo())
            .stream().anyMatch(job -> String.valueOf(comunicadoServiceDTO.getIdentificador().get(ID_SIMULACAO)).equals(
                String.valueOf(Objects.requireNonNull(job.getJobParameters().getLong(ID_SIMULACAO)))));

        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        // Entity and exercise come from the context; the idComunicado part is filled by
        // persistence and read from the save result below.
        ComunicadoId idComunicado = new ComunicadoId();
        idComunicado.setEntidade(contextService.getEntidadePrincipal());
        idComunicado.setExercicio(contextService.getExercicioAtual());

        // An unknown notification type id leaves tipoNotificacao null, so the notice is saved
        // without type or report. A null getTipoNotificacao() throws here.
        TipoNotificacaoComunicado tipoNotificacao = tipoNotificacaoComunicadoService
            .findById(comunicadoServiceDTO.getTipoNotificacao().getId()).orElse(null);

        Comunicado comunicado = new Comunicado();
        comunicado.setId(idComunicado);
        comunicado.setDescricao(comunicadoServiceDTO.getDescricao());
        if (Objects.nonNull(tipoNotificacao)) {
            comunicado.setTipoNotificacao(tipoNotificacao);
            comunicado.setRelatorio(tipoNotificacao.getRelatorio());
        }
        comunicado.setDataValidade(comunicadoServiceDTO.getDataValidade());
        comunicado.setDataGeracao(comunicadoServiceDTO.getDataGeracao());
        comunicado.setUsuario(comunicadoServiceDTO.getUsuario());
        comunicado.setOrigem(OrigemComunicado.GERACAO_CDA);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The validation service works on the shared builder before the save, so its parameters
        // travel with the ones added below.
        validacaoComunicadoService.validaParametroComunicadoDuplicado(jobParametersBuilder, comunicadoServiceDTO);

        // Após a validação do comunicado duplicado, é salvo o comunicado
        comunicado = comunicadoRepository.save(comunicado);

        jobParametersBuilder.addLong(ID_SIMULACAO, Long.parseLong((String) comunicadoServiceDTO.getIdentificador().get(ID_SIMULACAO)));
        jobParametersBuilder.addLong("entidade", idComunicado.getEntidade());
        // Taken from the entity returned by save, which is what carries the key assigned there.
        jobParametersBuilder.addLong("idComunicado", comunicado.getId().getIdComunicado());
        jobParametersBuilder.addLong("exercicioComunicado", idComunicado.getExercicio());
        // The current time makes each launch a distinct job instance even when every other
        // parameter is repeated.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        // Launch exceptions propagate to the caller unchanged, leaving the saved notice in place.
        return jobLauncher.run(comunicadoGeracaoCdaBatchJob, jobParametersBuilder.toJobParameters());
    }
}
