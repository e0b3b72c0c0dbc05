/*
 * Starts the Spring Batch job for CRA confirmation/return files. It can start for a file type and
 * file date, or reprocess an existing control record. Both public methods first call
 * validarSemExecucaoConcorrente, which refuses the start if a running execution of the
 * INTEGRACAO_CONFIRMACAO_RETORNO_CRA job type already has the same dataArquivo and tipoArquivo
 * parameters. They then build the job parameters and pass them to executarJob, which turns the
 * launcher's checked exceptions into EloValidationException. Each launch also gets a fresh "data"
 * timestamp, so launches made at different instants never share a parameter set.
 */
package br.com.ralronex.tributos.service.batch.protesto.confirmacaoretornocra;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqControle;
import br.com.ralronex.tributos.enums.SituacaoProcessamentoCraArquivo;
import br.com.ralronex.tributos.enums.TipoArquivoCra;
import br.com.ralronex.tributos.repository.ProtestoCraArqControleRepository;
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
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class IntegracaoConfirmacaoRetornoCraJobStarter {

	/**
	 * Holds the launch instant. It changes on every call, so a second run for the same file date
	 * and type is not taken as the same parameter set.
	 */
	private static final String DATA = "data";

	/**
	 * These keys are written when launching and read back from running executions in
	 * validarSemExecucaoConcorrente, so both sides must use the same names.
	 */
	private static final String DATA_ARQUIVO = "dataArquivo";
	private static final String TIPO_ARQUIVO = "tipoArquivo";

	/**
	 * Set only by startJobParaReprocessar, with the id of the control record being reprocessed.
	 */
	private static final String ID_CONTROLE_REPROCESSAMENTO = "idControleReprocessamento";

	/**
	 * Set only when startJobParaDia receives a non-null schedule id.
	 */
	private static final String AGENDAMENTO_ROTINA_ID = "agendamentoRotinaId";

	@Qualifier("integracaoConfirmacaoRetornoCraBatchJob")
	private final Job integracaoConfirmacaoRetornoCraBatchJob;

	private final JobLauncher jobLauncher;

	private final JobExplorer jobExplorer;

	private final ProtestoCraArqControleRepository protestoCraArqControleRepository;

	/**
	 * tipoArquivo must be non-null, because its name() becomes the tipoArquivo parameter. The
	 * concurrency check runs before any parameter is built, so a conflicting call launches
	 * nothing.
	 */
	public JobExecution startJobParaDia(TipoArquivoCra tipoArquivo, LocalDate dataArquivo, Long agendamentoRotinaId) {
		validarSemExecucaoConcorrente(tipoArquivo, dataArquivo);

		JobParametersBuilder builder = new JobParametersBuilder()
				.addDate(DATA, new Date())
				.addDate(DATA_ARQUIVO, DateUtils.localDateToDate(dataArquivo))
				.addString(TIPO_ARQUIVO, tipoArquivo.name());

		// A null schedule id is left out, not stored as null, so the job then gets only data,
		// dataArquivo and tipoArquivo.
		if (Objects.nonNull(agendamentoRotinaId)) {
			builder.addLong(AGENDAMENTO_ROTINA_ID, agendamentoRotinaId);
		}

		return executarJob(builder.toJobParameters());

	}

	public JobExecution startJobParaReprocessar(Long idProtestoCraArqControle) {
		// An unknown id fails with a validation message that contains the id.
		ProtestoCraArqControle controle = protestoCraArqControleRepository
				.findById(idProtestoCraArqControle)
				.orElseThrow(() -> new EloValidationException(
						String.format("Arquivo de Confirmação/Retorno do CRA com código %d não encontrado.", idProtestoCraArqControle)));

		// Only the PROCESSADO situation blocks reprocessing. Any other situation, including a null
		// one, goes on, because the constant is on the left of ==.
		if (SituacaoProcessamentoCraArquivo.PROCESSADO == controle.getSituacao()) {
			throw new EloValidationException("Arquivo já foi processado com sucesso. Reprocessamento não é necessário.");
		}

		// The check uses the type and date stored on the control record. A reprocess therefore
		// conflicts with a day run for the same file, and the other way round.
		validarSemExecucaoConcorrente(controle.getTipoArquivo(), controle.getDataArquivo());

		// No agendamentoRotinaId is added here. idControleReprocessamento is what tells the job it
		// is reprocessing a record.
		JobParameters params = new JobParametersBuilder()
				.addDate(DATA, new Date())
				.addDate(DATA_ARQUIVO, DateUtils.localDateToDate(controle.getDataArquivo()))
				.addString(TIPO_ARQUIVO, controle.getTipoArquivo().name())
				.addLong(ID_CONTROLE_REPROCESSAMENTO, idProtestoCraArqControle)
				.toJobParameters();

		return executarJob(params);
	}

	/**
	 * Each of the four launcher exceptions becomes an EloValidationException with its own message.
	 * The original exception is not kept as the cause.
	 */
	private JobExecution executarJob(JobParameters params) {
		try {
			return jobLauncher.run(integracaoConfirmacaoRetornoCraBatchJob, params);
		} catch (JobExecutionAlreadyRunningException e) {
			throw new EloValidationException("Job de Confirmação/Retorno CRA já está em execução.");
		} catch (JobRestartException e) {
			throw new EloValidationException("Não foi possível reiniciar o Job de Confirmação/Retorno CRA.");
		} catch (JobParametersInvalidException e) {
			throw new EloValidationException("Parâmetros para o Job de Confirmação/Retorno CRA estão inválidos.");
		} catch (JobInstanceAlreadyCompleteException e) {
			throw new EloValidationException("Não é possível reiniciar o Job de Confirmação/Retorno CRA, pois já foi concluído com sucesso.");
		}
	}

	/**
	 * A running execution counts as a conflict only if its stored date equals the converted file
	 * date and its type name matches. Example: a running execution of the same type for date D
	 * blocks a new start for D, but not one for the next day or for another type on D.
	 */
	private void validarSemExecucaoConcorrente(TipoArquivoCra tipoArquivo, LocalDate dataArquivo) {
		Date dataArquivoDate = DateUtils.localDateToDate(dataArquivo);
		// dataArquivoDate.equals(null) is false, so a running execution without a dataArquivo
		// parameter never counts as a conflict.
		boolean existeJobEmExecucao = jobExplorer.findRunningJobExecutions(JobType.INTEGRACAO_CONFIRMACAO_RETORNO_CRA.getTipo())
				.stream()
				.anyMatch(jobExecution ->
						dataArquivoDate.equals(jobExecution.getJobParameters().getDate(DATA_ARQUIVO))
								&& tipoArquivo.name().equals(jobExecution.getJobParameters().getString(TIPO_ARQUIVO)));

		if (existeJobEmExecucao) {
			throw new EloValidationException(
					String.format("Já existe um processamento de %s do CRA em andamento para %s.",
							tipoArquivo, DateUtils.localDateToStringFormatoBrasileiro(dataArquivo)));
		}
	}
}
