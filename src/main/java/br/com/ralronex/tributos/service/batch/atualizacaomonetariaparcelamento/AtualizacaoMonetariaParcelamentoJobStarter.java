/*
 * Validates a request for a monthly monetary update of installment debits, records it as an
 * AtualizacaoMonetaria and launches the job qualified as AtualizacaoMonetariaParcelamentoBatchJob.
 * startJob fills in the incoming params step by step with the tipo, the permission flag and the
 * calculated dates, and later steps read what earlier ones set. The job then receives all of it as
 * JSON. Duplicate runs are found by comparing the identifier string stored in each running
 * execution's parameters with the one built for the request. The saved record's id reaches the job
 * as idAtualizacaoMonetaria.
 */
package br.com.ralronex.tributos.service.batch.atualizacaomonetariaparcelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AtualizacaoMonetariaService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Optional;

import org.springframework.batch.core.Job;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersBuilder;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.batch.core.launch.JobLauncher;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.ATUALIZACAO_TIPO_REAJUSTE;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.PERMITE_ATUALIZACAO_MONETARIA_MENSAL;
import static br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria.MENSAL;
import static br.com.ralronex.tributos.util.DateUtils.localDateTimeToHoraFormatoBrasileiro;
import static java.lang.String.format;

@Service
public class AtualizacaoMonetariaParcelamentoJobStarter {

    private final JobLauncher jobLauncher;
    private final Job job;
    private final ObjectMapper objectMapper;
    private final JobExplorer jobExplorer;
    private final ParametroGeralService parametroGeralService;
    private final AtualizacaoMonetariaService atualizacaoMonetariaService;

    public AtualizacaoMonetariaParcelamentoJobStarter(
            JobLauncher jobLauncher,
            @Qualifier("AtualizacaoMonetariaParcelamentoBatchJob") Job job,
            ObjectMapper objectMapper,
            JobExplorer jobExplorer,
            ParametroGeralService parametroGeralService,
            AtualizacaoMonetariaService atualizacaoMonetariaService
    ) {
        this.jobLauncher = jobLauncher;
        this.job = job;
        this.objectMapper = objectMapper;
        this.jobExplorer = jobExplorer;
        this.parametroGeralService = parametroGeralService;
        this.atualizacaoMonetariaService = atualizacaoMonetariaService;
    }

    /**
     * Every failed rule throws EloValidationException before anything is saved; the record is
     * saved only after all checks pass, and this method does not remove it if the launch itself
     * throws.
     */
    public JobExecution startJob(AtualizacaoMonetariaParcelamentoParams params) throws Exception {
        // A missing ATUALIZACAO_TIPO_REAJUSTE value falls back to MENSAL, a present one is
        // converted with fromValue, and any result other than MENSAL is refused just below.
        TipoAtualizacaoMonetaria tipo = Optional
                .ofNullable(parametroGeralService.getParamValueAsLong(ATUALIZACAO_TIPO_REAJUSTE, MODULO_TRIBUTARIO.getValue()))
                .map(TipoAtualizacaoMonetaria::fromValue)
                .orElse(MENSAL);

        if (!MENSAL.equals(tipo))
            throw new EloValidationException("Essa rotina só pode ser utilizada se o parametro ATUALIZACAOTIPOREAJUSTE for MENSAL");
        // Must be set before isJobRunning, because buildIdentifier calls getTipo().getValue() and
        // would fail on a null tipo.
        params.setTipo(tipo);

        if (isJobRunning(params)) {
            throw new EloValidationException(
                    format("Um job de atualização monetária já está em execução para os parametros %s", buildIdentifier(params)));
        }

        Boolean permiteAtualizacaoMonetariaMensal = parametroGeralService.getParamValueAsBoolean(PERMITE_ATUALIZACAO_MONETARIA_MENSAL);
        // When repeating the monthly update is not permitted, a second update for the same entity,
        // year and month is refused; when it is permitted, the && skips the existence query.
        if (
                !permiteAtualizacaoMonetariaMensal
                        && atualizacaoMonetariaService.existsAtualizacaoRealizadaNoMes(params.getEntidade(), params.getExercicio(), params.getMes(), tipo)
        ) {
            throw new EloValidationException(
                    format("Já existe uma atualização monetária para o mês %d/%d", params.getMes(), params.getExercicio())
            );
        }

        params.setPermiteAtualizacaoMensal(permiteAtualizacaoMonetariaMensal);

        // Runs before the debit lookup, the record creation and the JSON serialization, so all of
        // them see the calculated dates.
        params.calcularDatas();

        if (!atualizacaoMonetariaService.existsDebitoByFiltro(params))
            throw new EloValidationException("Não foi encontrado nenhum débito para ser atualizado segundo o filtro informado.");

        AtualizacaoMonetaria atualizacaoMonetaria = createAtualizacaoMonetaria(params);
        JobParameters jobParameters = createJobParameters(params, atualizacaoMonetaria);

        return jobLauncher.run(job, jobParameters);
    }

    /**
     * Copies entity, year, month, type and note from the request, marks the record as not
     * reversed, stamps the current user and the movement date and hour, and returns the saved
     * entity because its id goes into the job parameters.
     */
    private AtualizacaoMonetaria createAtualizacaoMonetaria(AtualizacaoMonetariaParcelamentoParams params) {
        AtualizacaoMonetaria atualizacaoMonetaria = new AtualizacaoMonetaria();
        atualizacaoMonetaria.setTipo(params.getTipo());
        atualizacaoMonetaria.setEntidade(params.getEntidade());
        atualizacaoMonetaria.setAno(params.getExercicio().intValue());
        atualizacaoMonetaria.setMes(params.getMes().intValue());
        atualizacaoMonetaria.setObservacao(params.getObservacao());
        atualizacaoMonetaria.setEstornado(Boolean.FALSE);
        atualizacaoMonetaria.setUsuario(SecurityUtils.getUserAise());
        atualizacaoMonetaria.setData(params.getDataMovimentacao().toLocalDate());
        atualizacaoMonetaria.setHora(localDateTimeToHoraFormatoBrasileiro(params.getDataMovimentacao()));

        return atualizacaoMonetariaService.save(atualizacaoMonetaria, null);
    }

    /**
     * Checks the request's identifier against the identifier parameter of each running
     * ATUALIZACAO_MONETARIA_PARCELAMENTO execution; an execution without that parameter never
     * matches.
     */
    private boolean isJobRunning(AtualizacaoMonetariaParcelamentoParams params) {
        return jobExplorer.findRunningJobExecutions(JobType.ATUALIZACAO_MONETARIA_PARCELAMENTO.getTipo())
                .stream()
                .anyMatch(execution ->
                        buildIdentifier(params).equals(execution.getJobParameters().getString("identifier"))
                );
    }

    /**
     * The timestamp keeps parameters distinct so the same month can be launched again as a new
     * instance, and identifier is the key isJobRunning looks for; writeValueAsString can throw,
     * hence the throws clause.
     */
    private JobParameters createJobParameters(
            AtualizacaoMonetariaParcelamentoParams params,
            AtualizacaoMonetaria atualizacaoMonetaria
    ) throws Exception {
        return new JobParametersBuilder()
                .addString("params", objectMapper.writeValueAsString(params))
                .addLong("timestamp", System.currentTimeMillis())
                .addString("identifier", buildIdentifier(params))
                .addLong("idAtualizacaoMonetaria", atualizacaoMonetaria.getId())
                .toJobParameters();
    }

    /**
     * Joins entity, year, month and type value with hyphens: entity 7, year 10, month 3 and type
     * value 1 give "7-10-3-1". Each argument must be an integral type for %d.
     */
    private String buildIdentifier(AtualizacaoMonetariaParcelamentoParams params) {
        return format(
                "%d-%d-%d-%d",
                params.getEntidade(),
                params.getExercicio(),
                params.getMes(),
                params.getTipo().getValue()
        );
    }
}
