/*
 * Prepares and launches the job that produces a dívida ativa book (Livro) from a
 * FiltroGeraLivroDTO. The filter is serialized to JSON, and that string both detects a running
 * execution with an identical filter and travels to the job as a parameter. Before launching, it
 * reads two tax-module parameters, then either reuses a given Livro or creates one from the
 * filter, and sets its type. The book id, entidade, dates and optional scheduling id go into the
 * job parameters. JSON and launch errors are all turned into EloValidationException, an unchecked
 * type, since startJob declares no throws.
 */
package br.com.ralronex.tributos.service.batch;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.enums.TipoLivroDividaAtiva;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.GeraLivroDividaAtivaService;
import br.com.ralronex.tributos.service.ParametroEntidadeExercicioService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;
import java.util.Optional;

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

@Service
@Slf4j
public class LivroDividaAtivaJobStarter {
    /**
     * Used only to serialize the filter and the book id to JSON text.
     */
    private final ObjectMapper objectMapper;
    private final JobLauncher jobLauncher;
    private final JobExplorer jobExplorer;
    private final Job livroDividaAtivaBatchJob;
    private final ParametroGeralService parametroGeralService;
    private final ContextService contextService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final GeraLivroDividaAtivaService geraLivroDividaAtivaService;

    public LivroDividaAtivaJobStarter(ObjectMapper objectMapper,
                                      JobLauncher jobLauncher,
                                      JobExplorer jobExplorer,
                                      @Qualifier("livroDividaAtivaBatchJob") Job livroDividaAtivaBatchJob,
                                      ParametroGeralService parametroGeralService,
                                      ContextService contextService,
                                      ParametroEntidadeExercicioService parametroEntidadeExercicioService,
                                      GeraLivroDividaAtivaService geraLivroDividaAtivaService) {
        this.objectMapper = objectMapper;
        this.jobLauncher = jobLauncher;
        this.jobExplorer = jobExplorer;
        this.livroDividaAtivaBatchJob = livroDividaAtivaBatchJob;
        this.parametroGeralService = parametroGeralService;
        this.contextService = contextService;
        this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
        this.geraLivroDividaAtivaService = geraLivroDividaAtivaService;
    }

    public JobExecution startJob(FiltroGeraLivroDTO filtro, TipoLivroDividaAtiva tipoLivroDividaAtiva,
            LivroId livroParaReaproveitar, Long idAgendamento) {
        // Serialized first because the same string serves the duplicate check and the filtro
        // parameter. A serialization failure stops here, before any book is reused or created.
        String filtroString = castObjectToString(filtro);

        // Duplicate detection is an exact comparison of the JSON strings and covers only
        // executions still running; finished runs with the same filter do not block.
        Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
                .findRunningJobExecutions(JobType.CREATE_LIVRO_DIVIDA_ATIVA.getTipo())
                .stream()
                .anyMatch(job -> filtroString.equals(job.getJobParameters().getString("filtro")));

        if (existeJobNaoFinalizadoComMesmoFiltro) {
            throw new EloValidationException("Já existe uma job com estes parâmetros.");
        }

        // True only when the entidade/exercício parameter exists and its value is exactly "S". A
        // missing parameter, a null value or any other text gives false.
        Boolean englobaDebitos = parametroEntidadeExercicioService
                .findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO,
                        ParametroEntidadeExercicioEnum.ENGLOBA_DEBITO_DIVIDA_ATIVA)
                .map(ParametroEntidadeExercicio::getValor)
                .map(valorParametro -> "S".equals(valorParametro))
                .orElse(Boolean.FALSE);

        String parametroInscricaoPorParcela = parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_INSCRICAO_DIVIDA_ATIVA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // A non-null livroParaReaproveitar takes precedence, and then no book is built from the
        // filter; englobaDebitos is used only when a new book is created.
        Livro livroCriado = livroParaReaproveitar != null
                ? geraLivroDividaAtivaService.getLivroParaReaproveitarById(livroParaReaproveitar)
                : geraLivroDividaAtivaService.createLivroFromFiltro(filtro, englobaDebitos);

        // The type is applied alike to a reused and a newly created Livro.
        livroCriado.setTipoLivro(tipoLivroDividaAtiva);

        // The book id reaches the job as its JSON text in a string parameter.
        String livroId = castObjectToString(livroCriado.getId());

        JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();
        jobParametersBuilder.addString("filtro", filtroString);
        jobParametersBuilder.addString("inscricaoPorParcela", parametroInscricaoPorParcela);
        jobParametersBuilder.addString("livroId", livroId);
        jobParametersBuilder.addLong("entidade", contextService.getEntidadePrincipal());
        // The launch time makes the parameter set unique per call, so each start creates a new job
        // instance even with an identical filter and book.
        jobParametersBuilder.addDate("date", new Date());
        jobParametersBuilder.addDate("dataInscricao", DateUtils.localDateToDate(filtro.getDataInscricao()));

        // idAgendamento is added only when given, so jobs started without a schedule carry no such
        // key at all.
        Optional.ofNullable(idAgendamento)
                .ifPresent(id -> jobParametersBuilder.addLong("idAgendamento", id));

        return start(jobParametersBuilder.toJobParameters());
    }

    /**
     * Wraps Jackson's checked exception: the cause is logged, and callers get an
     * EloValidationException instead.
     */
    private String castObjectToString(Object object) {
        try {
            return objectMapper.writeValueAsString(object);
        }
        catch (JsonProcessingException e) {
            log.error("Erro ao fazer parse do objeto ", e);
            throw new EloValidationException("Erro ao fazer preparação para geração de livro de dívia ativa");
        }
    }

    /**
     * Maps each checked launch exception to an EloValidationException with its own message, which
     * lets startJob declare no throws clause.
     */
    private JobExecution start(JobParameters parameters) {
        try {
            return jobLauncher.run(livroDividaAtivaBatchJob, parameters);
        }
        catch (JobExecutionAlreadyRunningException e) {
            throw new EloValidationException("Job Geração de livro de dívida ativa já está sendo executado");
        } catch (JobRestartException e) {
            throw new EloValidationException("Não foi possível reiniciar o Job Geração de livro de dívida ativa");
        } catch (JobParametersInvalidException e) {
            throw new EloValidationException("Parâmetros para o Job Geração de livro de dívida ativa está inválido. Verifique!");
        } catch (JobInstanceAlreadyCompleteException e) {
            throw new EloValidationException("Não é possível reiniciar o Job Geração de livro de dívida ativa, pois foi concluído com sucesso");
        }
    }
}
