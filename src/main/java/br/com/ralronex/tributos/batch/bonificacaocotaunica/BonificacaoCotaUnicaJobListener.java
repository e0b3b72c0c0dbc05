/*
 * Wraps the job with status bookkeeping and user notifications. Before the step, it checks the
 * parameters, marks the calculation CALCULANDO, copies calculoId into the job execution context
 * for the processor, and sends a start notification whose id it keeps in that context. After the
 * job, it picks ERRO, CALCULADO with a warning, or plain CALCULADO from the batch status and the
 * processor's error counter, then updates the same notification. A failure during setup marks the
 * execution FAILED, records ERRO, notifies and rethrows.
 */
package br.com.ralronex.tributos.batch.bonificacaocotaunica;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.enums.StatusCalculoBonificacao;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.bonificacao.CalculoBonificacaoService;

import java.util.List;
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
public class BonificacaoCotaUnicaJobListener extends JobExecutionListenerSupport {

    /**
     * Job context key holding the start notification id as a string, so later sends can refer to
     * the same notification.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";
    private static final String CALCULO_ID = "calculoId";
    private static final String PARAM_EXERCICIO = "exercicio";
    private static final String PARAM_GUIAS_RECOLHIMENTO = "guiasRecolhimento";

    private static final String TITULO_NOTIFICACAO_INICIADO = "Bonificação Cota Única - iniciado";
    private static final String TITULO_NOTIFICACAO_FINALIZADO = "Bonificação Cota Única - finalizado";
    private static final String TITULO_NOTIFICACAO_ERRO = "Bonificação Cota Única - erro";

    private static final String MENSAGEM_INICIADO = "Foi iniciada rotina de cálculo de bonificação de cota única para guias [%s] (exercício %d)";
    private static final String MENSAGEM_FINALIZADO = "Foi finalizada rotina de cálculo de bonificação de cota única para guias [%s] (exercício %d)";
    private static final String MENSAGEM_ERRO = "Foi finalizada rotina de cálculo de bonificação de cota única com erro para guias [%s] (exercício %d)";

    private static final String ERRO_DESCONHECIDO = "Erro desconhecido";
    /**
     * Sent as is, unlike the other messages, so it names neither the guides nor the exercise.
     */
    private static final String MENSAGEM_FINALIZADO_COM_ERROS = "Cálculo de Bonificação finalizado com erros, alguns itens não puderam ser processados.";

    private final NotificacaoService notificacaoService;
    private final CalculoBonificacaoService calculoBonificacaoService;

    @Override
    public void beforeJob(@NotNull final JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        try {
            // Each requireNonNull throws on a missing parameter with its own message, which lands
            // in the catch below and becomes the ERRO status message.
            final var jobParameters = Objects.requireNonNull(jobExecution.getJobParameters());
            final Long calculoId = Objects.requireNonNull(jobParameters.getLong(CALCULO_ID), "calculoId é obrigatório");
            final Long exercicio = Objects.requireNonNull(jobParameters.getLong(PARAM_EXERCICIO), "exercicio é obrigatório");
            final String guiasRecolhimento = Objects.requireNonNull(jobParameters.getString(PARAM_GUIAS_RECOLHIMENTO), "guiasRecolhimento é obrigatório");

            calculoBonificacaoService.atualizarStatusCalculo(calculoId, StatusCalculoBonificacao.CALCULANDO, null);
            // The processor reads calculoId from here, not from the job parameters.
            jobExecution.getExecutionContext().putLong(CALCULO_ID, calculoId);

            final var notificacaoId = notificacaoService.send(
                    TITULO_NOTIFICACAO_INICIADO,
                    MENSAGEM_INICIADO.formatted(guiasRecolhimento, exercicio),
                    jobExecution,
                    Optional.empty(),
                    NotificationStatus.COMPLETED);
            // Stored as a string, or null when send returned an empty Optional; afterJob parses it
            // back into a UUID.
            jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
        } catch (Exception ex) {
            jobExecution.setStatus(BatchStatus.FAILED);
            // The exception is recorded on the execution before being rethrown, so its message is
            // available through getFailureExceptions.
            jobExecution.addFailureException(ex);

            // Parameters are read again without requireNonNull because any of them may be the
            // missing one; calculoId is guarded, and a null exercise or guide list is formatted as
            // "null".
            final var params = jobExecution.getJobParameters();
            final var calculoId = params.getLong(CALCULO_ID);
            final var exercicio = params.getLong(PARAM_EXERCICIO);
            final var guiasRecolhimento = params.getString(PARAM_GUIAS_RECOLHIMENTO);

            if (calculoId != null) {
                calculoBonificacaoService.atualizarStatusCalculo(
                        calculoId,
                        StatusCalculoBonificacao.ERRO,
                        ex.getMessage());
            }

            notificacaoService.send(
                    TITULO_NOTIFICACAO_ERRO,
                    MENSAGEM_ERRO.formatted(guiasRecolhimento, exercicio),
                    jobExecution,
                    Optional.empty(),
                    NotificationStatus.FAILED);

            // Rethrowing stops the job before its step runs.
            throw ex;
        }
    }

    @Override
    public void afterJob(@NotNull final JobExecution jobExecution) {
        super.afterJob(jobExecution);

        // Both values were written to the context by beforeJob; the notification id is absent when the send failed.
        final Long calculoId = jobExecution.getExecutionContext().getLong(CALCULO_ID);
        // Reverses how beforeJob stored the id: a null stored value gives a null UUID, and the
        // sends below then receive an empty Optional.
        final UUID notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
                .map(Object::toString).map(UUID::fromString).orElse(null);

        final var params = jobExecution.getJobParameters();
        final Long exercicio = Objects.requireNonNull(params.getLong(PARAM_EXERCICIO), "exercicio é obrigatório");
        final String guiasRecolhimento = Objects.requireNonNull(params.getString(PARAM_GUIAS_RECOLHIMENTO), "guiasRecolhimento é obrigatório");

        final BatchStatus status = jobExecution.getStatus();
        final boolean jobCompleted = BatchStatus.COMPLETED.equals(status);
        final boolean jobFailed = BatchStatus.FAILED.equals(status);
        // The processor writes this counter; its absence means no item failed.
        final boolean hasItemErrors = jobExecution.getExecutionContext().containsKey("bonificacaoErrosCount")
                && jobExecution.getExecutionContext().getInt("bonificacaoErrosCount") > 0;

        // A failed job takes precedence, and its stored message prefers the processor's item
        // errors over the exception text.
        if (jobFailed) {
            final String mensagemErro = obterMensagemErro(jobExecution);
            calculoBonificacaoService.atualizarStatusCalculo(calculoId, StatusCalculoBonificacao.ERRO, mensagemErro);
            notificacaoService.send(
                    TITULO_NOTIFICACAO_ERRO,
                    MENSAGEM_ERRO.formatted(guiasRecolhimento, exercicio),
                    jobExecution,
                    Optional.ofNullable(notificacaoId),
                    NotificationStatus.FAILED);
            return;
        }

        // A job that completed with item errors still marks the calculation CALCULADO, but with a
        // warning message and the generic finished-with-errors notification text. Any status other
        // than COMPLETED or FAILED skips both branches and leaves the calculation and notification
        // unchanged.
        if (jobCompleted && hasItemErrors) {
            calculoBonificacaoService.atualizarStatusCalculo(
                    calculoId,
                    StatusCalculoBonificacao.CALCULADO,
                    "Cálculo de Bonificação finalizado com erros");
            notificacaoService.send(
                    TITULO_NOTIFICACAO_FINALIZADO,
                    MENSAGEM_FINALIZADO_COM_ERROS,
                    jobExecution,
                    Optional.ofNullable(notificacaoId),
                    NotificationStatus.COMPLETED);
        } else if (jobCompleted) {
            // A clean completion clears the status message by passing null.
            calculoBonificacaoService.atualizarStatusCalculo(
                    calculoId,
                    StatusCalculoBonificacao.CALCULADO,
                    null);
            notificacaoService.send(
                    TITULO_NOTIFICACAO_FINALIZADO,
                    MENSAGEM_FINALIZADO.formatted(guiasRecolhimento, exercicio),
                    jobExecution,
                    Optional.ofNullable(notificacaoId),
                    NotificationStatus.COMPLETED);
        }
    }

    /**
     * Builds the failure message from the processor's item errors joined with " | " when any
     * exist, otherwise from the first recorded failure exception's message, otherwise "Erro
     * desconhecido". Example: two item errors give "entryA | entryB", and the exception text is
     * not shown.
     */
    @SuppressWarnings("unchecked")
    private String obterMensagemErro(final JobExecution jobExecution) {
        if (jobExecution.getExecutionContext().containsKey("bonificacaoErros")) {
            final List<String> erros = (List<String>) jobExecution.getExecutionContext().get("bonificacaoErros");
            if (erros != null && !erros.isEmpty()) {
                return String.join(" | ", erros);
            }
        }
        return jobExecution.getFailureExceptions().isEmpty()
                ? ERRO_DESCONHECIDO
                : jobExecution.getFailureExceptions().getFirst().getMessage();
    }
}
