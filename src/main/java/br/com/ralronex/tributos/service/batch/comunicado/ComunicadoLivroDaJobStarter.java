/*
 * Starts the Spring Batch job that generates notices from a "livro" register identified by livro,
 * entidade and exercicio in the request's identificador map. A running execution of the same job
 * type blocks the request only when all three of its parameters match the request. Unlike the
 * other starters, the notice's entity is taken from the request instead of the context; its
 * exercise still comes from the context. After the validation service fills the builder, the
 * notice is saved and the job is launched with the three register values, the saved notice key and
 * a timestamp.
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

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@SuppressWarnings("PMD.AvoidDuplicateLiterals")
public class ComunicadoLivroDaJobStarter {

    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    /**
     * These three names serve both as keys in the identificador map and as job parameter names,
     * which lets the running-job check compare request values with stored parameters.
     */
    private static final String LIVRO = "livro";
    private static final String ENTIDADE = "entidade";
    private static final String EXERCICIO = "exercicio";
    @Qualifier("comunicadoLivroDaBatchJob")
    private final Job comunicadoLivroDaBatchJob;
    private final ComunicadoRepository comunicadoRepository;
    private final TipoNotificacaoComunicadoService tipoNotificacaoComunicadoService;
    private final ValidacaoComunicadoService validacaoComunicadoService;

    private final ContextService contextService;

    public ComunicadoLivroDaJobStarter(JobLauncher jobLauncher, JobExplorer jobExplorer,
            @Qualifier("comunicadoLivroDaBatchJob") Job comunicadoLivroDaBatchJob,
            ComunicadoRepository comunicadoRepository,
            TipoNotificacaoComunicadoService tipoNotificacaoComunicadoService, ContextService contextService,
            ValidacaoComunicadoService validacaoComunicadoService) {
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.comunicadoLivroDaBatchJob = comunicadoLivroDaBatchJob;
        this.comunicadoRepository = comunicadoRepository;
        this.tipoNotificacaoComunicadoService = tipoNotificacaoComunicadoService;
        this.contextService = contextService;
        this.validacaoComunicadoService = validacaoComunicadoService;
    }

    /**
     * The identificador map needs "livro", "entidade" and "exercicio" as Strings of digits; a
     * missing key or another type fails a cast or parse. Only the "entidade" failure happens
     * before the save.
     */
    public JobExecution startJob(ComunicadoServiceDTO comunicadoServiceDTO) throws Exception {

        // All three values must match, each compared as text, so "5" equals a stored 5. If a
        // running execution lacks any one of the three parameters, requireNonNull throws
        // NullPointerException.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
            .findRunningJobExecutions(JobType.COMUNICADO_LIVRO_DIVIDA_ATIVA.getTipo())
            .stream().anyMatch(job -> String.valueOf(comunicadoServiceDTO.getIdentificador().get(LIVRO)).equals(
                String.valueOf(Objects.requireNonNull(job.getJobParameters().getLong(LIVRO))))
                && String.valueOf(comunicadoServiceDTO.getIdentificador().get(ENTIDADE)).equals(
                String.valueOf(Objects.requireNonNull(job.getJobParameters().getLong(ENTIDADE))))
                    && String.valueOf(comunicadoServiceDTO.getIdentificador().get(EXERCICIO)).equals(
                String.valueOf(Objects.requireNonNull(job.getJobParameters().getLong(EXERCICIO)))));

        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe um job com estes parâmetros.");
        }

        ComunicadoId idComunicado = new ComunicadoId();
        // The notice's entity comes from the request, so a notice can be saved under an entity
        // other than the context's main one.
        idComunicado.setEntidade(Long.parseLong((String) comunicadoServiceDTO.getIdentificador().get(ENTIDADE)));
        idComunicado.setExercicio(contextService.getExercicioAtual());

        // With an unknown id, tipoNotificacao is null and the notice is saved without type or
        // report; a null getTipoNotificacao() throws instead.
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
        comunicado.setOrigem(OrigemComunicado.LIVRO_DA);

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        // Runs before the save, on the same builder that receives the job parameters below.
        validacaoComunicadoService.validaParametroComunicadoDuplicado(jobParametersBuilder, comunicadoServiceDTO);

        // Após a validação do comunicado duplicado, é salvo o comunicado
        comunicado = comunicadoRepository.save(comunicado);

        // Após validar e alterar/salvar o comunicado, é adicionado dos parâmetros do JOB
        jobParametersBuilder.addLong(LIVRO, Long.parseLong((String) comunicadoServiceDTO.getIdentificador().get(LIVRO)));
        // Parsed from the same text as the notice key's entity, so the "entidade" parameter always
        // equals the saved notice's entity.
        jobParametersBuilder.addLong(ENTIDADE, Long.parseLong((String) comunicadoServiceDTO.getIdentificador().get(ENTIDADE)));
        // The register's exercise from the request; it is independent of "exercicioComunicado"
        // below, which comes from the context, and the two can differ.
        jobParametersBuilder.addLong(EXERCICIO, Long.parseLong((String) comunicadoServiceDTO.getIdentificador().get(EXERCICIO)));
        // Read from the entity returned by save, where the key's last part is available.
        jobParametersBuilder.addLong("idComunicado", comunicado.getId().getIdComunicado());
        jobParametersBuilder.addLong("exercicioComunicado", idComunicado.getExercicio());
        // The timestamp keeps repeated launches with the same register from mapping onto one
        // already completed job instance.
        jobParametersBuilder.addDate("dataReferencia", new Date());

        // Launch exceptions go to the caller as they are, and the saved notice is not removed.
        return jobLauncher.run(comunicadoLivroDaBatchJob, jobParametersBuilder.toJobParameters());
    }
}
