/*
 * Exposes Spring Batch job administration and SIMAM load history as HTTP endpoints under
 * /api/batch, each handler making one delegated call and wrapping the result in a ResponseEntity.
 * Actions on a job execution (retry, stop, invalidate), the general job listing and history go to
 * BatchService, while step executions, SIMAM generations, the latest finished load and live
 * progress go to SimamBatchService. The class holds no state besides these two services, which
 * Lombok injects through a constructor built from the final fields.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.BatchInstanceDTO;
import br.com.ralronex.tributos.dto.HistoricoBatchDTO;
import br.com.ralronex.tributos.dto.SimamGeracaoHistoricoDTO;
import br.com.ralronex.tributos.dto.StepExecutionDTO;
import br.com.ralronex.tributos.notification.dto.MovimentacaoMensalProgressDTO;
import br.com.ralronex.tributos.service.BatchService;
import br.com.ralronex.tributos.service.SimamBatchService;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.launch.NoSuchJobException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequiredArgsConstructor
@RequestMapping("/api/batch")
public class BatchResource {

	/**
	 * Both services are final and set through the Lombok-generated constructor, so they are
	 * present from construction on.
	 */
	private final BatchService batchService;
	private final SimamBatchService simamBatchService;

	/**
	 * The checked Spring Batch exceptions from the service are declared rather than caught, so
	 * they leave the controller to whatever exception handling the application configures; on
	 * success the response is 204 with no body.
	 */
	@PostMapping("/retry/{jobExecutionId}")
	public ResponseEntity<Void> retryJob(@PathVariable Long jobExecutionId) throws JobParametersInvalidException,
			JobRestartException, NoSuchJobException {
		batchService.retryJob(jobExecutionId);
		return ResponseEntity.noContent().build();
	}

	@PostMapping("/stop/{jobExecutionId}")
	public ResponseEntity<Void> stopJob(@PathVariable Long jobExecutionId) {
		batchService.stopJob(jobExecutionId);
		return ResponseEntity.noContent().build();
	}

	@PostMapping("/invalidate/{jobExecutionId}")
	public ResponseEntity<Void> invalidarJob(@PathVariable Long jobExecutionId) {
		// Boolean.TRUE.equals treats a null result the same as false, so only an explicit true
		// yields 204; false or null both end in EloValidationException saying no record was
		// changed.
		if (Boolean.TRUE.equals(batchService.invalidate(jobExecutionId))) {
			return ResponseEntity.noContent().build();
		}
		throw new EloValidationException("Nenhum registro alterado");
	}

	/**
	 * search is optional and reaches the service as null when absent; Spring resolves the Pageable
	 * from the request's paging parameters.
	 */
	@GetMapping("/tarefas")
	public ResponseEntity<Page<BatchInstanceDTO>> getTarefas(
			@RequestParam(value = "search", required = false) String search,
			Pageable pageable) {
		return ResponseEntity.ok(batchService.getTarefas(search, pageable));
	}

	@GetMapping("/historico/{instanceId}")
	public ResponseEntity<List<HistoricoBatchDTO>> getExecutionFromInstanceId(
			@PathVariable Long instanceId) {
		return ResponseEntity.ok(batchService.findHistoricoExecutionByInstanceId(instanceId));
	}

	/**
	 * Maps a job execution id to the id of its job instance, the kind of id the /historico
	 * endpoint above takes.
	 */
	@GetMapping("/instance/{jobExecutionId}")
	public ResponseEntity<Long> getJobInstanceId(@PathVariable Long jobExecutionId) {
		return ResponseEntity.ok(batchService.getJobInstanceId(jobExecutionId));
	}

	// =========================================================================
	// Endpoints para histórico de cargas SIMAM
	// =========================================================================

	/**
	 * Retorna as execuções de steps de um job específico.
	 */
	@GetMapping("/steps/{executionId}")
	public ResponseEntity<List<StepExecutionDTO>> getStepExecutions(@PathVariable Long executionId) {
		return ResponseEntity.ok(simamBatchService.findStepExecutionsByJobExecutionId(executionId));
	}

	/**
	 * Busca gerações SIMAM da entidade, com filtro de pesquisa opcional.
	 */
	@GetMapping("/simam/geracoes")
	public ResponseEntity<Page<SimamGeracaoHistoricoDTO>> getSimamGeracoes(
			@RequestParam(value = "search", required = false) String search,
			@RequestParam("entidade") Long entidade,
			Pageable pageable) {
		return ResponseEntity.ok(simamBatchService.findSimamGeracoes(search, entidade, pageable));
	}

	/**
	 * Retorna a última carga SIMAM finalizada.
	 */
	@GetMapping("/simam/ultima-carga")
	public ResponseEntity<SimamGeracaoHistoricoDTO> getUltimaCargaSimam(@RequestParam("entidade") Long entidade) {
		// An empty Optional becomes 204 No Content rather than an error, so callers must read a
		// body-less success as no finished load for that entity.
		return simamBatchService.findUltimaCargaFinalizada(entidade)
				.map(ResponseEntity::ok)
				.orElseGet(() -> ResponseEntity.noContent().build());
	}

	/**
	 * Obtém o progresso atual de uma carga SIMAM em andamento.
	 */
	@GetMapping("/simam/progresso/{executionId}")
	public ResponseEntity<MovimentacaoMensalProgressDTO> getSimamProgress(@PathVariable Long executionId) {
		// Same mapping as the latest-load endpoint: progress present gives 200 with the DTO,
		// absent gives 204.
		Optional<MovimentacaoMensalProgressDTO> progress = simamBatchService.findProgressByExecutionId(executionId);
		return progress.map(ResponseEntity::ok)
				.orElseGet(() -> ResponseEntity.noContent().build());
	}
}
