/*
 * Starts ajusteNrCreditoNrDividaBatchJob for a date range and an optional SIMAM record type. start
 * first checks running executions for a clash, then checks the type against the allowed set, then
 * builds the parameters and runs the job. run wraps the launcher's checked exceptions in
 * RuntimeException and keeps them as the cause. A missing type works like a wildcard: a new
 * request without a type clashes with any running execution for the same dates, and a running
 * execution without a type clashes with every new request for those dates.
 */
package br.com.ralronex.tributos.service.batch.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Date;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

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
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class AtribuirNrCreditoNrDividaJobStarter {

    private final JobLauncher jobLauncher;

    private final JobExplorer jobExplorer;

    @Qualifier("ajusteNrCreditoNrDividaBatchJob")
    private final Job ajusteNrCreditoNrDividaBatchJob;

    private static final String DATA_INICIAL = "dataInicial";

    private static final String DATA_FINAL = "dataFinal";

    /**
     * The record type is stored under this key as its numeric codigo, and
     * TipoRegistroSimAm.getByCodigo turns it back into the enum.
     */
    private static final String TIPO_ARQUIVO_SIMAM = "tipo";

    /**
     * The clash check runs before the type check. If a disallowed type arrives while a matching
     * execution is running, the caller gets the EloValidationException, not the BAD_REQUEST.
     */
    public JobExecution start(
            final LocalDate dataInicial,
            final LocalDate dataFinal,
            final TipoRegistroSimAm tipoRegistroSimAm
    ) {
        validaSeExisteJobNaoFinalizado(dataInicial, dataFinal, tipoRegistroSimAm);
        validaTipoRegistroPermitido(tipoRegistroSimAm);

        return run(ajusteNrCreditoNrDividaBatchJob, mountJobParameters(dataInicial, dataFinal, tipoRegistroSimAm));
    }

    /**
     * A null type is allowed. A non-null type outside isTipoPermitido's list is rejected with HTTP
     * 400.
     */
    private void validaTipoRegistroPermitido(TipoRegistroSimAm tipoRegistroSimAm) {
        if (tipoRegistroSimAm != null && !isTipoPermitido(tipoRegistroSimAm)) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Tipo de arquivo não suportado para verificação inicial.");
        }
    }

    private void validaSeExisteJobNaoFinalizado(final LocalDate dataInicial, final LocalDate dataFinal, TipoRegistroSimAm tipoRegistroSimAm) {
        // Looks only at running executions of the ATRIBUIR_NRCREDITO_NRDIVIDA_ARQUIVOS_SIMAM job
        // type. Finished runs never block a new start.
        final Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer.findRunningJobExecutions(
                JobType.ATRIBUIR_NRCREDITO_NRDIVIDA_ARQUIVOS_SIMAM.getTipo()
        ).stream().anyMatch(jobExecution -> {
            JobParameters parameters = jobExecution.getJobParameters();

            // toLocalDate requires a non-null value, so a running execution without either date
            // parameter raises NullPointerException here.
            final LocalDate paramDataInicial = toLocalDate(parameters.getDate(DATA_INICIAL));
            final LocalDate paramDataFinal = toLocalDate(parameters.getDate(DATA_FINAL));
            final Long paramTipoRegistroSimAMCode = parameters.getLong(TIPO_ARQUIVO_SIMAM);
            // When the new request has no type, the stored type is not even decoded and stays
            // null. That is what makes a type-less request match every running execution with the
            // same dates.
            final TipoRegistroSimAm paramTipoRegistroSimAM = tipoRegistroSimAm != null && paramTipoRegistroSimAMCode != null
                    ? TipoRegistroSimAm.getByCodigo(paramTipoRegistroSimAMCode) : null;

            // Cases for equal dates: new type X against a running execution with no type matches;
            // X against X matches; X against another type Y does not; a new request with no type
            // matches any of them.
            return Objects.equals(paramDataInicial, dataInicial) &&
                    Objects.equals(paramDataFinal, dataFinal) &&
                    (
                            paramTipoRegistroSimAM == null ||
                                    (
                                            tipoRegistroSimAm != null &&
                                                    Objects.equals(paramTipoRegistroSimAM, tipoRegistroSimAm)
                                    )
                    );
        });

        if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
            throw new EloValidationException("Já existe uma execução do job com os mesmos parâmetros em andamento.");
        }
    }

    /**
     * Both dates go through toDate, so a null date fails with NullPointerException here. The type
     * is left out when null, which is how a type-less run is recognised later.
     */
    private JobParameters mountJobParameters(
            final LocalDate dataInicial,
            final LocalDate dataFinal,
            TipoRegistroSimAm tipoRegistroSimAm
    ) {
        JobParametersBuilder builder = new JobParametersBuilder();

        builder.addDate(DATA_INICIAL, toDate(dataInicial));
        builder.addDate(DATA_FINAL, toDate(dataFinal));
        // A new launch timestamp on every call, so identical filters still produce a new parameter
        // set.
        builder.addDate("dataReferencia", new Date());

        if (tipoRegistroSimAm != null) {
            builder.addLong(TIPO_ARQUIVO_SIMAM, tipoRegistroSimAm.getCodigo());
        }

        return builder.toJobParameters();
    }

    private JobExecution run(final Job job, JobParameters jobParameters) {
        try {
            return jobLauncher.run(job, jobParameters);
        } catch (JobInstanceAlreadyCompleteException e) {
            // Each case keeps the launcher exception as the cause, so callers can still tell which
            // failure happened.
            throw new RuntimeException("Já existe uma job finalizado com esses parâmetros", e);
        } catch (JobExecutionAlreadyRunningException e) {
            throw new RuntimeException("Já existe uma job rodando com esses parâmetros", e);
        } catch (JobParametersInvalidException e) {
            throw new RuntimeException("Parâmetros inválidos", e);
        } catch (JobRestartException e) {
            throw new RuntimeException("Problemas ao reiniciar o job", e);
        }
    }

    /**
     * Returns true only for the six listed credit and active-debt types. Any other constant falls
     * through to false. The caller checks for null first, which matters because switching on a
     * null enum throws.
     */
    private boolean isTipoPermitido(TipoRegistroSimAm tipoRegistroSimAm) {
        switch (tipoRegistroSimAm) {
            case ARRECADACAO_TIPO_CREDITO:
            case DEDUCAO_CREDITO:
            case ATUALIZACAO_MONETARIA_CREDITO:
            case INSCRICAO_CREDITO_DIVIDA_ATIVA:
            case ATUALIZACAO_MONETARIA_CREDITO_DIVIDA_ATIVA:
            case DEDUCAO_CREDITO_DIVIDA_ATIVA:
                return true;
        }

        return false;
    }

    /**
     * Both helpers reject null with NullPointerException before delegating to DateUtils.
     */
    private LocalDate toLocalDate(Date date) {
        return DateUtils.dateToLocalDate(Objects.requireNonNull(date));
    }

    private Date toDate(LocalDate localDate) {
        return DateUtils.localDateToDate(Objects.requireNonNull(localDate));
    }
}
