/*
 * Brackets each run of the settlement job. Before the run it loads the payment batch, validates
 * its movement date, and links the batch to the job execution. It also stores the convenio's
 * cancel flag and the id of a STARTED notification in the job execution context. After the run it
 * reads both values back. On COMPLETED it sends a completion notice and, when the flag is set,
 * starts cancelling the remaining slips; on FAILED it sends an error notice. Those two context
 * entries are the only state the callbacks share.
 */
package br.com.ralronex.tributos.batch.baixaautomatica;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.PagamentoLoteService;
import br.com.ralronex.tributos.service.ValidaDataMovimentacaoService;

import static java.lang.Boolean.FALSE;
import static org.springframework.batch.core.BatchStatus.COMPLETED;
import static org.springframework.batch.core.BatchStatus.FAILED;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class BaixaAutomaticaJobListener extends JobExecutionListenerSupport {
    private static final Logger LOGGER = LoggerFactory.getLogger(BaixaAutomaticaJobListener.class);


    private static final String EXERCICIO = "exercicio";
    private static final String LOTE = "lote";
    private static final String ENTIDADE = "entidade";
    /**
     * Context key for the started notification's UUID as text, or null when send returned nothing;
     * afterJob passes it on to the later notifications.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";
    /**
     * Context key for the flag, stored as the string "true" or "false".
     */
    private static final String CANCELAR_BOLETO_RESTANTE_COTA_UNICA = "cancelarBoletoRestanteCotaUnicaPaga";

    private final NotificacaoService notificacaoService;

    private final PagamentoLoteService pagamentoLoteService;

    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        Long entidade = jobExecution.getJobParameters().getLong(ENTIDADE);
        Long exercicio = jobExecution.getJobParameters().getLong(EXERCICIO);
        Long lote = jobExecution.getJobParameters().getLong(LOTE);

        PagamentoLoteId pagamentoLoteId = new PagamentoLoteId();
        pagamentoLoteId.setEntidade(entidade);
        pagamentoLoteId.setExercicio(exercicio);
        pagamentoLoteId.setLote(lote);

        PagamentoLote pagamentoLote = pagamentoLoteService.findOne(pagamentoLoteId);
        // If this validation throws, the job fails before the batch is linked to the execution or
        // any notification is sent.
        validaDataMovimentacaoService.validaMesEDia(entidade, pagamentoLote.getDataMovimento());

        pagamentoLote.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        // Saving here records on the batch which job execution is settling it.
        pagamentoLoteService.save(pagamentoLote, null);

        // Recupera a flag cancelarBoletoRestanteCotaUnicaPaga do convenio vinculado ao lote
        Boolean cancelarBoletoRestanteCotaUnicaPaga = FALSE;
        // A batch without a convenio, or whose convenio flag is null or FALSE, keeps false; only
        // an explicit TRUE enables cancellation.
        if (pagamentoLote.getConvenio() != null) {
            cancelarBoletoRestanteCotaUnicaPaga = Boolean.TRUE.equals(pagamentoLote.getConvenio().getCancelarBoletoRestanteCotaUnicaPaga());
        }

        // Armazena a flag no execution context para uso posterior no afterJob
        jobExecution.getExecutionContext().put(CANCELAR_BOLETO_RESTANTE_COTA_UNICA, String.valueOf(cancelarBoletoRestanteCotaUnicaPaga));

        var notificacaoId = notificacaoService.send("Baixa de Pagamento iniciada",
                String.format("Foi iniciada a baixa do lote de pagamento %d/%d", lote, exercicio), jobExecution,
                Optional.empty(), NotificationStatus.STARTED);

        // Stores null when send returns an empty Optional, which afterJob maps back to a null
        // UUID.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long entidade = jobExecution.getJobParameters().getLong(ENTIDADE);
        Long lote = jobExecution.getJobParameters().getLong(LOTE);
        Long exercicio = jobExecution.getJobParameters().getLong(EXERCICIO);

        // A stored UUID string is parsed back. A missing or null entry gives null, which is
        // forwarded as Optional.empty().
        Object idNotificacao = jobExecution.getExecutionContext().get(ID_NOTIFICACAO);
        UUID notificacaoId = idNotificacao != null ? UUID.fromString(idNotificacao.toString()) : null;

        // COMPLETED and FAILED are checked separately, so statuses such as STOPPED fall through
        // both and send no notification.
        if (COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Baixa de pagamentos finalizada com sucesso",
                    String.format("A baixa do lote %d/%d foi finalizada com sucesso.", lote, exercicio), jobExecution,
                    Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);

            // Runs only after the success notification, so cancellation is attempted only for a
            // completed job.
            processarCancelamentoAutomatico(jobExecution, entidade, exercicio, lote, notificacaoId);
        }

        if (FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Erro na baixa de pagamentos", "Não foi possível realizar a baixa de pagamentos: ", jobExecution,
                    Optional.ofNullable(notificacaoId), NotificationStatus.FAILED);
        }
    }

    private void processarCancelamentoAutomatico(JobExecution jobExecution, Long entidade, Long exercicio, Long lote, UUID notificacaoId) {
        try {
            // beforeJob stored the flag as a string, so parseBoolean receives "true" or "false".
            // Any other text parses as false and skips the cancellation.
            String cancelarBoletoRestanteCotaUnicaPagaStr = jobExecution.getExecutionContext().getString(CANCELAR_BOLETO_RESTANTE_COTA_UNICA);
            boolean cancelarBoletoRestanteCotaUnicaPaga = Boolean.parseBoolean(cancelarBoletoRestanteCotaUnicaPagaStr);

            if (!cancelarBoletoRestanteCotaUnicaPaga) {
                return;
            }

            LOGGER.debug("Iniciando cancelamento automático de boletos do lote {}/{}", lote, exercicio);

            pagamentoLoteService.cancelarBoletosLoteCarne(entidade, exercicio, lote);

            notificacaoService.send("Cancelamento automático de boletos iniciado",
                    String.format("O lote %d/%d foi processado com sucesso. Iniciado o cancelamento automático de boletos (em segundo plano)"
                                    + " dos boletos que tiveram os débitos baixados e não pagos..",
                            lote, exercicio),
                    jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);

        } catch (Exception e) {
            // Any exception is caught and turned into a log entry and a warning notification, so
            // afterJob returns normally after a cancellation failure.
            LOGGER.error("Falha ao iniciar cancelamento automático de boletos do lote {}/{}: {}", lote, exercicio, e.getMessage(), e);

            // Sent with status COMPLETED because the settlement itself succeeded. The message
            // carries the exception text and points the user to manual cancellation.
            notificacaoService.send("Aviso: Falha no cancelamento automático de boletos",
                    String.format("O lote %d/%d foi processado com sucesso, mas houve falha ao iniciar o cancelamento automático de boletos."
                                    + " Erro: %s. Verifique a tela de cancelamento de boletos e execute manualmente se necessário.",
                            lote, exercicio, e.getMessage()),
                    jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);
        }
    }

}
