/*
 * A job listener that tracks the status of an installment monetary-update lot. Before the job, it
 * marks the lot STARTED, sends a start notification and stores the returned notification id in the
 * job execution context. After the job, it marks the lot SUCCESS only if every item succeeded,
 * otherwise UNFINISHED. It then sends a completed or failed notification that reuses the stored
 * id. The class-level transaction wraps each callback, so each lot save commits with its callback.
 */
package br.com.ralronex.tributos.service.parcelametoreajuste;

import static br.com.ralronex.lib.painel.dto.NotificationStatus.COMPLETED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.FAILED;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.dto.parcelamento.SituacaoReajusteParcelamentoLote;
import br.com.ralronex.tributos.dto.parcelamento.SituacaoReajusteParcelamentoLoteItem;
import br.com.ralronex.tributos.exception.LoteParcelamentoReajusteNotFoundException;
import br.com.ralronex.tributos.service.LoteParcelamentoReajusteService;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Component
@AllArgsConstructor
@Transactional
public class LoteReajusteParcelamentoJobListener extends JobExecutionListenerSupport {

    private final LoteParcelamentoReajusteService loteParcelamentoReajusteService;
    private final NotificacaoService notificacaoService;
    /**
     * The execution-context key carries the notification id from beforeJob to afterJob.
     */
    private final String notificationKey = "notificacaoId";

    /**
     * Each template receives the lot id. notificar looks up the template for the given status.
     */
    private static final Map<NotificationStatus, String> notificationMessage = Map.of(
            STARTED, "Iniciando processamento de atualização monetária de parcelamento %s ",
            COMPLETED, "Finalizado processamento de atualização monetária de parcelamento %s",
            FAILED, "Erro no processamento de atualização monetária de parcelamento %s"
    );

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        var idLoteReajusteParcela = jobExecution.getJobParameters().getLong("idLoteReajusteParcela");
        // An unknown lot id throws LoteParcelamentoReajusteNotFoundException, so no status is
        // saved and no notification is sent.
        var loteParcelamentoReajuste = findLoteParcelamentoReajust(idLoteReajusteParcela);
        loteParcelamentoReajuste.setSituacao(SituacaoReajusteParcelamentoLote.STARTED);
        // Saved with no authentication.
        loteParcelamentoReajusteService.save(loteParcelamentoReajuste, null);
        var notificacaoId = notificaInicio(idLoteReajusteParcela, jobExecution);
        // Stored only when the service returned an id. Otherwise afterJob sends its notification
        // without one.
        notificacaoId.ifPresent(id -> jobExecution.getExecutionContext().put(notificationKey, id));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        var idLoteReajusteParcela = jobExecution.getJobParameters().getLong("idLoteReajusteParcela");
        LoteParcelamentoReajuste loteParcelamentoReajuste = findLoteParcelamentoReajust(idLoteReajusteParcela);
        // allMatch is true for an empty item list, so a lot with no items is marked SUCCESS.
        var allSucceed = loteParcelamentoReajuste.getItens().stream().allMatch(i -> SituacaoReajusteParcelamentoLoteItem.SUCCESS.equals(i.getSituacaoReajusteParcelamentoLote()));
        if (allSucceed) {
            loteParcelamentoReajuste.setSituacao(SituacaoReajusteParcelamentoLote.SUCCESS);
        } else {
            loteParcelamentoReajuste.setSituacao(SituacaoReajusteParcelamentoLote.UNFINISHED);
        }
        loteParcelamentoReajusteService.save(loteParcelamentoReajuste, null);
        // The lot status and the notification are decided separately. A COMPLETED job with a
        // failed item gives an UNFINISHED lot but a COMPLETED notification. A failed job whose
        // items all succeeded gives a SUCCESS lot and a FAILED notification.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificaFinalSuccess(idLoteReajusteParcela, jobExecution);
        } else {
            notificaFinalFailed(idLoteReajusteParcela, jobExecution);
        }
    }

    private Optional<UUID> notificaInicio(Long idLoteReajusteParcela, JobExecution jobExecution) {
        return notificar(idLoteReajusteParcela, jobExecution, STARTED);
    }

    private void notificaFinalSuccess(Long idLoteReajusteParcela, JobExecution jobExecution) {
        notificar(idLoteReajusteParcela, jobExecution, COMPLETED);
    }

    private void notificaFinalFailed(Long idLoteReajusteParcela, JobExecution jobExecution) {
        notificar(idLoteReajusteParcela, jobExecution, FAILED);
    }

    private Optional<UUID> notificar(Long idLoteReajusteParcela, JobExecution jobExecution, NotificationStatus status) {
        var message = String.format(notificationMessage.get(status), idLoteReajusteParcela);
        // The stored value is parsed back into a UUID. On the beforeJob call the key is not yet
        // set, so the start notification goes out with an empty id.
        var notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(notificationKey))
                .map(id -> UUID.fromString(String.valueOf(id)));
        // Returns whatever id the notification service reports, which beforeJob keeps for later
        // calls.
        return notificacaoService.send("Processamento do lote de Atualização Monetária de Parcelamento", message, jobExecution, notificacaoId, status);
    }

    private LoteParcelamentoReajuste findLoteParcelamentoReajust(Long id) {
        return loteParcelamentoReajusteService.findById(id)
                .orElseThrow(() -> new LoteParcelamentoReajusteNotFoundException(id));
    }
}
