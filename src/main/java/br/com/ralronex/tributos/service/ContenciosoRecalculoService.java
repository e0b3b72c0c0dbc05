/*
 * Starts the batch jobs that recalculate the debts of a contencioso and that generate boletos for
 * the recalculated debts, after loading the contencioso and checking the request.
 * recalcularContencioso keeps only the selected debts from the request and checks that each of
 * their exercises has a calculation formula and a value table. It then matches each selected debt
 * to the contencioso's stored debts by id and passes the resulting DTOs to the recalculation job
 * starter. gerarBoletosBatch passes the ids of the debts already in state DEBITO_GERADO, plus the
 * chosen payment forms, to the boleto job starter and returns its JobExecution. The last two
 * methods find the stored file of a job execution and download a PDF by file id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoRepository;
import br.com.ralronex.tributos.calculo.repository.TabelaValorRepository;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoArquivoS3;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoID;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoDebitoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoGerarBoletoDTO;
import br.com.ralronex.tributos.enums.SituacaoRecalculoContencioso;
import br.com.ralronex.tributos.repository.ContenciosoArquivoS3Repository;
import br.com.ralronex.tributos.repository.ContenciosoRepository;
import br.com.ralronex.tributos.service.batch.ContenciosoRecalculoBoletoJobStarter;
import br.com.ralronex.tributos.service.batch.ContenciosoRecalculoJobStarter;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ContenciosoRecalculoService {

	ContenciosoRepository contenciosoRepository;
	ContenciosoArquivoS3Repository contenciosoArquivoS3Repository;
	ExercicioService exercicioService;
	ContenciosoRecalculoJobStarter contenciosoRecalculoJobStarter;
	TabelaValorRepository tabelaValorRepository;
	CalculoTributoRepository calculoTributoRepository;
	ContenciosoRecalculoBoletoJobStarter contenciosoRecalculoBoletoJobStarter;
	ArquivoUnicoService arquivoUnicoService;

	/**
	 * Reads the debt list twice: selection flags and first due dates come from the request, while
	 * a debt is only sent to the job if its id also exists in the stored contencioso.
	 */
	public void recalcularContencioso(final Long idContencioso, final ContenciosoRecalculoDTO contenciosoRecalculoDTO)
		throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JsonProcessingException, JobRestartException {

		// An unknown id fails with HTTP 404 before any validation or job start.
		Contencioso contencioso = contenciosoRepository.findById(idContencioso)
			.orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, String.format("Contencioso com id %d não foi localizado", idContencioso)));

		// The current exercise is sent to the job as a parameter, separate from each debt's own
		// exercise that is checked below.
		Long exercicioAtual = exercicioService.getExercicio();

		List<ContenciosoDebito> selecteds = contenciosoRecalculoDTO.getDebitos().stream()
			.filter(ContenciosoDebito::isSelected)
			.toList();

		// Runs before the job is started, so a missing formula or value table aborts the whole
		// request and no job is launched.
		validateFormulasCalculoExists(selecteds);

		List<ContenciosoRecalculoDebitoDTO> debitosParaRecalculo = new ArrayList<>();

		// Each selected debt is searched linearly in the contencioso's debts by id equality; a
		// selected id not found there is skipped without error, so 3 selected debts with 2
		// matching produce 2 DTOs.
		selecteds.forEach(cd -> contencioso.getDebitos().stream()
			.filter(contenciosoDebito -> contenciosoDebito.getId().equals(cd.getId()))
			.findFirst()
			.ifPresent(
				contenciosoDebito -> {
					ContenciosoRecalculoDebitoDTO dto = new ContenciosoRecalculoDebitoDTO();
					dto.setId(contenciosoDebito.getId());
					// The recalculation type is taken once from the request, so every debt in one
					// call gets the same type.
					dto.setTipo(contenciosoRecalculoDTO.getTipo());
					// The first due date comes from the request item, not from the stored debt.
					dto.setDataPrimeiroVencimento(cd.getDataPrimeiroVencimento());

					debitosParaRecalculo.add(dto);
				}));

		// Called even when no selected debt matched, in which case the job receives an empty list.
		contenciosoRecalculoJobStarter.startJob(idContencioso, exercicioAtual, contenciosoRecalculoDTO.getIdDivida(), debitosParaRecalculo);
	}

	/**
	 * Collects the exercises into a Set, so debts from 2021, 2021 and 2022 trigger one check each
	 * for 2021 and 2022. For each exercise the formula is checked before the value table, and the
	 * first failure throws. Set order is not fixed, so with several bad exercises the reported one
	 * may vary. An empty list checks nothing and passes.
	 */
	public void validateFormulasCalculoExists(final List<ContenciosoDebito> debitos) {
		final Set<Long> exercicios = debitos.stream()
			.map(ContenciosoDebito::getId)
			.map(ContenciosoDebitoID::getExercicio)
			.collect(Collectors.toSet());

		exercicios.forEach(exercicio -> {
			if (!calculoTributoRepository.existsByExercicio(exercicio)) {
				throw new EloValidationException(String.format("Não há fórmula de cálculo cadastrada para o exercício do débito de %d", exercicio));
			}
			if (!tabelaValorRepository.existsByExercicio(exercicio)) {
				throw new EloValidationException(String.format("Não há tabela de valor cadastrada para o exercício do débito de %d", exercicio));
			}
		});
	}

	public JobExecution gerarBoletosBatch(final Long idContencioso, final ContenciosoRecalculoGerarBoletoDTO contenciosoRecalculoGerarBoletoDTO)
		throws IOException, JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {

		Contencioso contencioso = contenciosoRepository.findById(idContencioso)
			.orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, String.format("Contencioso com id %d não foi localizado", idContencioso)));

		// Only debts whose recalculation state is DEBITO_GERADO are included, and their
		// debitoRecalculo must be set because its id is read directly.
		List<Long> debitosRecalculo = contencioso.getDebitos().stream()
			.filter(d -> SituacaoRecalculoContencioso.DEBITO_GERADO.equals(d.getSituacaoRecalculo()))
			.map(ContenciosoDebito::getDebitoRecalculo)
			.map(Debito::getId)
			.collect(Collectors.toList());

		// Payment forms are reduced to their ids before being handed to the job starter.
		List<Long> formasDePagamento = contenciosoRecalculoGerarBoletoDTO.getFormasDePagamento()
			.stream()
			.map(FormaPagamento::getId)
			.collect(Collectors.toList());

		// The returned execution's id is the kind of id that findByBatchJobExecutionId takes to
		// locate the generated file.
		return contenciosoRecalculoBoletoJobStarter.startJob(
			idContencioso,
			debitosRecalculo,
			formasDePagamento,
			contenciosoRecalculoGerarBoletoDTO.getGerarCarne());
	}

	/**
	 * Fails with HTTP 404 when no file is recorded for the given job execution id.
	 */
	public ContenciosoArquivoS3 findByBatchJobExecutionId(final Long idJobExecution) {
		return contenciosoArquivoS3Repository.findByBatchJobExecutionId(idJobExecution).orElseThrow(() ->
			new ResponseStatusException(HttpStatus.NOT_FOUND, "Arquivo não encontrado para o job de execução com id " + idJobExecution));
	}

	/**
	 * Expects the id of a stored file record, not a job execution id, and returns the PDF bytes
	 * from arquivoUnicoService.
	 */
	public byte[] download(final Long idArquivoS3) {
		return arquivoUnicoService.baixarPDF(idArquivoS3);
	}
}
