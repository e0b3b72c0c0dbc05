/*
 * Starts the Spring Batch job that generates notices from a debt consultation. It first refuses
 * the request if a running execution of that job type already carries the same "idConsultaDebito".
 * It then builds a Comunicado keyed by the context's main entity and current exercise, and lets
 * the validation service put its duplicate parameters into the builder. After that it saves the
 * notice and adds the consultation, exercise and saved notice key as parameters. Because the
 * notice key comes back from the save, the save has to come before the parameters are built and
 * the job is launched.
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

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class ComunicadoByConsultaDebitoJobStarter {

    private final ObjectMapper objectMapper;
    private final ContextService contextService;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;

    /**
     * The constructor parameter repeats this qualifier, and that parameter is what picks which Job
     * bean reaches the constructor.
     */
    @Qualifier("comunicadoDebitoBatchJob")
    private final Job comunicadoDebitoBatchJob;
    private final ComunicadoRepository comunicadoRepository;
    private final TipoNotificacaoComunicadoService tipoNotificacaoComunicadoService;

    private final ValidacaoComunicadoService validacaoComunicadoService;

    public ComunicadoByConsultaDebitoJobStarter(ObjectMapper objectMapper, ContextService contextService,
            JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier("comunicadoDebitoBatchJob") Job comunicadoDebitoBatchJob,
            ComunicadoRepository comunicadoRepository,
            TipoNotificacaoComunicadoService tipoNotificacaoComunicadoService,
            ValidacaoComunicadoService validacaoComunicadoService) {
        this.objectMapper = objectMapper;
        this.contextService = contextService;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.comunicadoDebitoBatchJob = comunicadoDebitoBatchJob;
        this.comunicadoRepository = comunicadoRepository;
        this.tipoNotificacaoComunicadoService = tipoNotificacaoComunicadoService;
        this.validacaoComunicadoService = validacaoComunicadoService;
    }

    /**
     * The identificador map must hold "id" as a String of digits; any other type fails the cast
     * below, and non-digit text fails Long.parseLong, but only after the notice has been saved.
     */
    public JobExecution startJob(ComunicadoServiceDTO comunicadoServiceDTO) throws Exception {

        // Both sides are turned into text, so an "id" of "42" matches a stored Long 42. A running
        // execution of this type with no "idConsultaDebito" parameter makes requireNonNull throw
        // NullPointerException.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.COMUNICADO_DEBITO.getTipo())
                .stream().anyMatch(job -> String.valueOf(comunicadoServiceDTO.getIdentificador().get("id"))
                        .equals(String.valueOf(Objects
                        .requireNonNull(job.getJobParameters().getLong("idConsultaDebito")))));

        // The stream gives a boxed Boolean, so it is compared to Boolean.TRUE rather than unboxed.
        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe uma job com estes parâmetros.");
        }

        // getTipoNotificacao() must not be null, or this line throws. An unknown id yields null,
        // and the notice is then saved with no notification type and no report.
        TipoNotificacaoComunicado tipoNotificacao = tipoNotificacaoComunicadoService
                .findById(comunicadoServiceDTO.getTipoNotificacao().getId()).orElse(null);
        // Only entity and exercise are set here; the idComunicado part of the key is read back
        // from the entity that save returns.
        ComunicadoId id = new ComunicadoId();
        id.setEntidade(contextService.getEntidadePrincipal());
        id.setExercicio(contextService.getExercicioAtual());

        Comunicado comunicado = new Comunicado();
        comunicado.setId(id);
        if (Objects.nonNull(tipoNotificacao)) {
            comunicado.setTipoNotificacao(tipoNotificacao);
            comunicado.setRelatorio(tipoNotificacao.getRelatorio());
        }
        comunicado.setDescricao(comunicadoServiceDTO.getDescricao());
        comunicado.setDataValidade(comunicadoServiceDTO.getDataValidade());
        comunicado.setDataGeracao(comunicadoServiceDTO.getDataGeracao());
        comunicado.setUsuario(comunicadoServiceDTO.getUsuario());
        comunicado.setOrigem(OrigemComunicado.CONSULTA_DEBITO);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // The builder goes to the validation service before the notice exists, so whatever that
        // call adds is launched together with the parameters added after the save.
        validacaoComunicadoService.validaParametroComunicadoDuplicado(jobParametersBuilder, comunicadoServiceDTO);

        // Após a validação do comunicado duplicado, é salvo o comunicado
        comunicado = comunicadoRepository.save(comunicado);

        // Após validar e alterar/salvar o comunicado, é adicionado dos parâmetros do JOB
        jobParametersBuilder.addLong("idConsultaDebito", Long.parseLong((String) comunicadoServiceDTO.getIdentificador().get("id")));
        // The current time changes on each call, so two launches with otherwise equal parameters
        // are still different job instances and Spring Batch does not reject the second as already
        // complete.
        jobParametersBuilder.addDate("dataReferencia", new Date());
        // "exercicio" of the identificador map, when given, is a number or its text, while "id" above
        // must be a String.
        jobParametersBuilder.addLong("exercicio", Optional.ofNullable(comunicadoServiceDTO.getIdentificador().get("exercicio"))
                .map(exercicio -> Long.valueOf(exercicio.toString())).orElse(null));
        // Reads the key from the saved entity returned by save, not from the unsaved object built
        // above.
        jobParametersBuilder.addLong("idComunicado", comunicado.getId().getIdComunicado());
        // Exercise and entity are taken from the key built from the context, the same values the
        // saved notice holds.
        jobParametersBuilder.addLong("exercicioComunicado", id.getExercicio());
        jobParametersBuilder.addLong("entidade", id.getEntidade());

        // Launch exceptions are not caught here; they reach the caller through the throws clause,
        // and the notice stays saved.
        return jobLauncher.run(comunicadoDebitoBatchJob, jobParametersBuilder.toJobParameters());
    }

}
