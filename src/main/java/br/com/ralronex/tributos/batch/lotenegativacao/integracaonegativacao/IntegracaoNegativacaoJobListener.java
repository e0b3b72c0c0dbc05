/*
 * Records and reports one run of the job that includes or excludes the negativação records of a
 * lote. beforeJob stores the JobExecution on the lote and saves it, then sends a STARTED
 * notification and keeps that notification's id in the execution context. afterJob reads the id
 * back. On COMPLETED it counts the items that succeeded and the items that failed, and uses the
 * counts to pick the lote situation and the notification status. On FAILED it sets the lote to the
 * error situation. Both callbacks rebuild a JobContext from the job parameters idLote,
 * tipoIntegracao and data.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.integracaonegativacao;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacao;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;
import br.com.ralronex.tributos.repository.lotenegativacao.LoteNegativacaoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class IntegracaoNegativacaoJobListener extends JobExecutionListenerSupport {
    /**
     * The first three keys name job parameters; ID_NOTIFICACAO is a key in the job's
     * ExecutionContext, written by beforeJob and read by afterJob.
     */
    private static final String ID_LOTE = "idLote";
    private static final String DATA = "data";
    private static final String TIPO_INTEGRACAO = "tipoIntegracao";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final LoteNegativacaoRepository loteNegativacaoRepository;
    private final NegativacaoService negativacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        JobContext ctx = getContext(jobExecution);
        LoteNegativacao loteNegativacao = getLoteNegativacao(ctx.idLote());

        // The lote is saved here, before any notification is attempted, so the execution link is
        // stored even if the notification fails.
        setBatchExecutionLote(jobExecution, loteNegativacao, ctx.tipoIntegracao());

        String title = String.format(
                "Iniciado a %s do registro das Negativações do Lote de Negativação %d",
                ctx.tipoIntegracao().getDescricao(),
                ctx.idLote()
        );
        String message = String.format(
                "Iniciado a %s do registro das negativações do lote de negativacao - %d - %s",
                ctx.tipoIntegracao().getDescricao(),
                ctx.idLote(),
                ctx.data()
        );

        // Passing null means no earlier notification id is given, because this is the first
        // notification of the run.
        Optional<UUID> notificacaoId = sendNotification(title, message, jobExecution, null, NotificationStatus.STARTED);
        // An empty string is stored when sending failed or returned no id, and getNotificationId
        // later turns that blank value back into null.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(""));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        JobContext ctx = getContext(jobExecution);
        UUID notificacaoId = getNotificationId(jobExecution);

        // Any status other than COMPLETED or FAILED, for example STOPPED, leaves the lote
        // situation and the notification unchanged.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            onCompleted(jobExecution, ctx, notificacaoId);
            return;
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            onFailed(jobExecution, ctx, notificacaoId);
        }
    }

    private void onCompleted(JobExecution jobExecution, JobContext jobContext, UUID notificacaoId) {
        TipoIntegracaoNegativacao tipoIntegracao = jobContext.tipoIntegracao();
        boolean inclusao = tipoIntegracao.isInclusao();

        // Inclusão counts REGISTRADA as success and ERRO_REGISTRO as error; exclusão counts
        // EXCLUIDO_REGISTRO and ERRO_EXCLUSAO. Items in any other situation are not counted.
        SituacaoNegativacao situacaoSucessoItem = inclusao
                ? SituacaoNegativacao.REGISTRADA
                : SituacaoNegativacao.EXCLUIDO_REGISTRO;

        SituacaoNegativacao situacaoErroItem = inclusao
                ? SituacaoNegativacao.ERRO_REGISTRO
                : SituacaoNegativacao.ERRO_EXCLUSAO;

        long comSucesso = negativacaoService.countByLoteAndSituacao(jobContext.idLote(), situacaoSucessoItem);
        long comErro = negativacaoService.countByLoteAndSituacao(jobContext.idLote(), situacaoErroItem);

        SituacaoLoteNegativacao situacao;
        NotificationStatus status;

        // With 0 errors the lote gets the success situation, even when there are also 0 successes.
        // With 0 successes and 3 errors it gets the error situation and a FAILED status. With 5
        // successes and 2 errors it gets the partial situation but the status stays COMPLETED.
        if (comErro == 0) {
            situacao = tipoIntegracao.getSituacaoSucesso();
            status = NotificationStatus.COMPLETED;
        } else if (comSucesso == 0) {
            situacao = tipoIntegracao.getSituacaoErro();
            status = NotificationStatus.FAILED;
        } else {
            situacao = tipoIntegracao.getSituacaoParcial();
            status = NotificationStatus.COMPLETED;
        }

        // The situation is saved before the notification is sent, so a notification error cannot
        // undo it.
        updateLoteSituacao(jobContext.idLote(), situacao);

        String title = "Concluída a %s do registro das negativações do Lote de Negativação %d"
                .formatted(tipoIntegracao.getDescricao(), jobContext.idLote());
        String message = "Concluída a %s do registro das negativações do Lote de Negativação - %d - %s. Registros com sucesso: %d, com erro: %d."
                .formatted(tipoIntegracao.getDescricao(), jobContext.idLote(), jobContext.data(), comSucesso, comErro);

        // Passes the id stored by beforeJob, or null when none was stored.
        sendNotification(title, message, jobExecution, notificacaoId, status);
    }

    private void onFailed(JobExecution jobExecution, JobContext jobContext, UUID notificacaoId) {
        // Unlike onCompleted, this path uses no item counts: the whole lote gets the error
        // situation.
        updateLoteSituacao(jobContext.idLote(), jobContext.tipoIntegracao().getSituacaoErro());

        String title = "Erro na %s do registro das negativações do Lote de Negativação %d"
                .formatted(jobContext.tipoIntegracao().getDescricao(), jobContext.idLote());
        String message = "Não foi possível realizar a %s do registro das negativações do lote de negativacao - %d - %s"
                .formatted(jobContext.tipoIntegracao().getDescricao(), jobContext.idLote(), jobContext.data());

        sendNotification(title, message, jobExecution, notificacaoId, NotificationStatus.FAILED);
    }

    private Optional<UUID> sendNotification(
            String title,
            String message,
            JobExecution jobExecution,
            UUID notificationId,
            NotificationStatus status
    ) {
        // Any exception from the notification service is logged with the lote id and turned into
        // an empty result, so notifying never changes the job's outcome.
        try {
            return notificacaoService.send(
                    title,
                    message,
                    jobExecution,
                    Optional.ofNullable(notificationId),
                    status
            );
        } catch (Exception e) {
            log.error(
                    "Erro ao enviar notificação do lote {} para status {}",
                    jobExecution.getJobParameters().getLong(ID_LOTE),
                    status,
                    e
            );
            return Optional.empty();
        }
    }

    private void setBatchExecutionLote(
            JobExecution jobExecution,
            LoteNegativacao loteNegativacao,
            TipoIntegracaoNegativacao tipoIntegracao
    ) {
        // The same JobExecution goes into a different field of the lote depending on whether the
        // integration is an inclusão or an exclusão.
        if (tipoIntegracao.isInclusao()) {
            loteNegativacao.setBatchJobExecutionRegistroNegativacao(BatchJobExecution.of(jobExecution));
        } else {
            loteNegativacao.setBatchJobExecutionExclusaoNegativacao(BatchJobExecution.of(jobExecution));
        }

        loteNegativacaoRepository.save(loteNegativacao);
    }

    private JobContext getContext(JobExecution jobExecution) {
        JobParameters params = jobExecution.getJobParameters();

        Long idLote = params.getLong(ID_LOTE);
        // Enum.valueOf throws if the parameter does not match a constant name exactly, or if it is
        // null.
        TipoIntegracaoNegativacao tipoIntegracao =
                TipoIntegracaoNegativacao.valueOf(params.getString(TIPO_INTEGRACAO));
        // requireNonNull fails at once with a NullPointerException when the data parameter is
        // missing.
        LocalDate data = DateUtils.dateToLocalDate(Objects.requireNonNull(params.getDate(DATA)));

        return new JobContext(idLote, tipoIntegracao, data);
    }

    private LoteNegativacao getLoteNegativacao(Long idLote) {
        return loteNegativacaoRepository.findOne(idLote);
    }

    private UUID getNotificationId(JobExecution jobExecution) {
        String id = jobExecution.getExecutionContext().getString(ID_NOTIFICACAO);
        // A blank value means no notification id. Any other text must be a valid UUID, otherwise
        // UUID.fromString throws.
        return StringUtils.isBlank(id) ? null : UUID.fromString(id);
    }

    private void updateLoteSituacao(Long idLote, SituacaoLoteNegativacao situacao) {
        // The lote is loaded again here rather than reusing the instance from beforeJob, so the
        // change is applied to its current stored state.
        LoteNegativacao lote = getLoteNegativacao(idLote);
        lote.setSituacao(situacao);
        loteNegativacaoRepository.save(lote);
    }

    /**
     * Holds the three job parameters that both callbacks need, already converted to their types.
     */
    private record JobContext(Long idLote, TipoIntegracaoNegativacao tipoIntegracao, LocalDate data) {
    }
}
