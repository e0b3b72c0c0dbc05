/*
 * Creates a simulation-calculation notice and launches the batch job that processes it. startJob
 * first rejects the request when a running execution of the same job type already carries the same
 * idCalculo. It then builds the Comunicado from the current context and the DTO, lets
 * ValidacaoComunicadoService check the request, and saves the notice. Finally it passes the
 * calculation, entity, saved notice id and exercise to the job.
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
public class ComunicadoSimulacaoCalculoJobStarter {

	/**
	 * Key read from the DTO identifier map and also used as the job parameter name, so the
	 * running-job check and the launch parameters agree on it.
	 */
	private static final String ID_CALCULO = "idCalculo";

	private final JobLauncher jobLauncher;

	private final JobExplorer jobExplorer;

	private final ContextService contextService;

	@Qualifier("comunicadoSimulacaoCalculoBatchJob")
	private final Job comunicadoSimulacaoCalculoBatchJob;

	private final ComunicadoRepository comunicadoRepository;

	private final TipoNotificacaoComunicadoService tipoNotificacaoComunicadoService;

	private final ValidacaoComunicadoService validacaoComunicadoService;

	@SuppressWarnings("unchecked")
	public JobExecution startJob(ComunicadoServiceDTO comunicadoServiceDTO) throws Exception {

		// Only executions still running under this job type are examined. A running execution
		// without an idCalculo parameter makes requireNonNull throw NullPointerException rather
		// than being skipped.
		Boolean existeJobNaoFinalizadoComMesmoFiltro = jobExplorer
				.findRunningJobExecutions(JobType.COMUNICADO_SIMULACAO_CALCULO.getTipo()).stream()
				.anyMatch(job -> {

					// O identificador guarda o idCalculo como texto; o parâmetro do job é Long
					return String.valueOf(Objects.requireNonNull(job.getJobParameters().getLong(ID_CALCULO)))
							.equals(comunicadoServiceDTO.getIdentificador().get(ID_CALCULO));
				});

		// Thrown before anything is built or saved, so a rejected request leaves no notice behind.
		if (Boolean.TRUE.equals(existeJobNaoFinalizadoComMesmoFiltro)) {
			throw new EloValidationException("Já existe um job com estes parâmetros.");
		}

		ComunicadoId idComunicado = new ComunicadoId();
		idComunicado.setEntidade(contextService.getEntidadePrincipal());
		idComunicado.setExercicio(contextService.getExercicioAtual());

		// An unknown notification type id yields null here, and the notice is then saved without a
		// type or report instead of failing.
		TipoNotificacaoComunicado tipoNotificacao = tipoNotificacaoComunicadoService.findById(comunicadoServiceDTO.getTipoNotificacao().getId()).orElse(null);

		Comunicado comunicado = new Comunicado();
		comunicado.setId(idComunicado);
		comunicado.setDescricao(comunicadoServiceDTO.getDescricao());
		if (Objects.nonNull(tipoNotificacao)) {
			comunicado.setTipoNotificacao(tipoNotificacao);
			comunicado.setRelatorio(tipoNotificacao.getRelatorio());
		}
		comunicado.setDataValidade(comunicadoServiceDTO.getDataValidade());
		comunicado.setDataGeracao(comunicadoServiceDTO.getDataGeracao());
		comunicado.setUsuario((comunicadoServiceDTO.getUsuario()));

		comunicado.setOrigem(OrigemComunicado.SIMULACAO_CALCULO);

		// Created before validation because the validation service receives this same builder.
		JobParametersBuilder jobParametersBuilder = new JobParametersBuilder();

		// Validando se já tem comunicado de simulação para este cálculo.
		validacaoComunicadoService.validaParametroComunicadoDuplicado(jobParametersBuilder, comunicadoServiceDTO);

		// Salvando comunicado
		comunicado = comunicadoRepository.save(comunicado);

		// The idCalculo entry must be a String of digits, so "42" becomes 42L. Any other type
		// throws ClassCastException and non-digits throw NumberFormatException, both after the
		// notice is already saved.
		jobParametersBuilder.addLong(ID_CALCULO,
				Long.parseLong((String) comunicadoServiceDTO.getIdentificador().get(ID_CALCULO)));
		jobParametersBuilder.addLong("entidade", idComunicado.getEntidade());
		// Read from the entity returned by save, so an id filled in during persistence reaches the
		// job.
		jobParametersBuilder.addLong("idComunicado", comunicado.getId().getIdComunicado());
		jobParametersBuilder.addLong("exercicioComunicado", idComunicado.getExercicio());
		// The current time makes each launch's parameters differ, so Spring Batch opens a new job
		// instance even for an idCalculo that ran before.
		jobParametersBuilder.addDate("dataReferencia", new Date());

		return jobLauncher.run(comunicadoSimulacaoCalculoBatchJob, jobParametersBuilder.toJobParameters());
	}

}
