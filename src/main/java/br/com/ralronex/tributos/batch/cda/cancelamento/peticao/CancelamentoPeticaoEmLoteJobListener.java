/*
 * Reports the petition cancellation job's progress as notices and, on success, marks the petition
 * lot cancelled. beforeJob sends the started notice and saves its ID in the execution context
 * under idNotificacao. afterJob restores that ID and sends it with the completed or failed notice.
 * Whether idLote is set chooses between the lot wording and the selected-petitions wording, and
 * decides whether a lot record is updated.
 */
package br.com.ralronex.tributos.batch.cda.cancelamento.peticao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.documento.peticao.SituacaoLotePeticao;
import br.com.ralronex.tributos.repository.documento.peticao.LotePeticaoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.jetbrains.annotations.NotNull;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class CancelamentoPeticaoEmLoteJobListener extends JobExecutionListenerSupport {

	/**
	 * Execution-context key that beforeJob and afterJob share to carry the started notice's ID.
	 */
	private static final String ID_NOTIFICACAO = "idNotificacao";

	private final NotificacaoService notificacaoService;
	private final LotePeticaoRepository lotePeticaoRepository;

	@Override
	public void beforeJob(@NotNull JobExecution jobExecution) {
		super.beforeJob(jobExecution);

		Long idLote = jobExecution.getJobParameters().getLong("idLote");
		String descricao = Objects.nonNull(idLote)
			? String.format("Foi iniciada rotina de Cancelamento em Lote de Petição para o lote %d", idLote)
			: "Foi iniciada rotina de Cancelamento de Petições selecionadas";

		Optional<UUID> notificacaoId = notificacaoService.send(
			"Cancelamento de Petição em Lote - iniciado",
			descricao,
			jobExecution,
			Optional.empty(),
			NotificationStatus.STARTED
		);

		// Saved as text, or as null when send gives back no ID, so afterJob can rebuild an
		// Optional from it.
		jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
	}

	@Override
	public void afterJob(@NotNull JobExecution jobExecution) {
		super.afterJob(jobExecution);

		Long idLote = jobExecution.getJobParameters().getLong("idLote");
		String notificacaoIdStr = (String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO);
		// An absent key or a null value yields an empty Optional, and the later notices are then
		// sent without a prior notice ID.
		Optional<UUID> notificacaoId = Optional.ofNullable(notificacaoIdStr).map(UUID::fromString);

		// The lot's situation changes only after a COMPLETED run, once every chunk has been
		// written. Any other outcome leaves the lot untouched.
		if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
			if (Objects.nonNull(idLote)) {
				LotePeticao lotePeticao = lotePeticaoRepository.findOne(idLote);
				lotePeticao.setSituacao(SituacaoLotePeticao.CANCELADO);
				lotePeticaoRepository.save(lotePeticao);
			}
			String descricao = Objects.nonNull(idLote)
				? String.format("Foi finalizada rotina de Cancelamento em Lote de Petição para o lote %d", idLote)
				: "Foi finalizada rotina de Cancelamento de Petições selecionadas";
			notificacaoService.send(
				"Cancelamento de Petição em Lote - finalizado",
				descricao,
				jobExecution,
				notificacaoId,
				NotificationStatus.COMPLETED
			);
		}

		// A FAILED run only sends a failure notice. Statuses such as STOPPED fall through both
		// checks and send nothing.
		if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
			notificacaoService.send(
				"Cancelamento de Petição em Lote - falha",
				"Falha na rotina de Cancelamento de Petição em Lote",
				jobExecution,
				notificacaoId,
				NotificationStatus.FAILED
			);
		}
	}

}
