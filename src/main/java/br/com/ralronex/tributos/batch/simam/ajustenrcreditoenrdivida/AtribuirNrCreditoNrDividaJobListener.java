/*
 * Sends progress notifications around the job that fills in missing nrCredito and nrDivida values
 * on SIM-AM records. beforeJob reads the dataInicial, dataFinal and tipo job parameters and builds
 * a context label from the record type. It then sends a STARTED notification and stores the
 * returned notification id in the job's execution context. afterJob rebuilds the same label and
 * message, reads that id back and sends a COMPLETED or FAILED notification tied to it, so both
 * callbacks must see the same execution context.
 */
package br.com.ralronex.tributos.batch.simam.ajustenrcreditoenrdivida;

import static br.com.ralronex.tributos.util.DateUtils.dateToLocalDate;
import static java.lang.String.format;
import static java.util.Optional.of;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.enums.TipoRegistroSimAm;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.lang.Nullable;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class AtribuirNrCreditoNrDividaJobListener extends JobExecutionListenerSupport {

    /**
     * Execution-context key under which beforeJob leaves the notification id, as a string, for
     * afterJob to read.
     */
    private static final String ID_NOTIFICACAO = "idNotificacao";

    /**
     * Job parameter names: both dates are required in each callback, while tipo is optional.
     */
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String TIPO_ARQUIVO = "tipo";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(@Nullable JobExecution jobExecution) {
        // A null execution carries no parameters or context, so both callbacks return silently on
        // it.
        if (Objects.isNull(jobExecution)) return;

        super.beforeJob(jobExecution);

        // requireNonNull throws when dataInicial or dataFinal is missing, which stops the callback
        // before any notification is sent.
        LocalDate dataInicial = dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        // tipo may be absent: getContext treats a null record type as the combined label, and the
        // suffix step below leaves the message unchanged when tipo is null.
        Long tipo = jobExecution.getJobParameters().getLong(TIPO_ARQUIVO);
        TipoRegistroSimAm tipoRegistroSimAm = TipoRegistroSimAm.getByCodigo(tipo);
        String context = getContext(tipoRegistroSimAm);
        String message = format("Iniciado o processo para atribuição de %s com filtro %s até %s. ", context, dataInicial, dataFinal);
        // With tipo 7 the message gains "Tipo de arquivo: 7"; the template already ends in a
        // space, so two spaces separate the sentence from the suffix.
        message = tipo == null ? message : format("%s %s", message, "Tipo de arquivo: " + tipo);

        Optional<UUID> notificacaoId = notificacaoService.send(format("Atribuir %s - Iniciando atribuições", context), message, jobExecution, Optional.empty(), NotificationStatus.STARTED);

        // When send returns an empty Optional, null is stored, and afterJob maps that back to an
        // empty id.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(@Nullable JobExecution jobExecution) {
        if (Objects.isNull(jobExecution)) return;

        super.afterJob(jobExecution);

        LocalDate dataInicial = dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        LocalDate dataFinal = dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));
        Long tipo = jobExecution.getJobParameters().getLong(TIPO_ARQUIVO);
        TipoRegistroSimAm tipoRegistroSimAm = TipoRegistroSimAm.getByCodigo(tipo);
        String context = getContext(tipoRegistroSimAm);
        // getString with a null default turns a missing entry into Optional.empty; a stored string
        // that is not a UUID makes UUID.fromString throw.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null)).map(UUID::fromString);
        String message = format("Finalizado o processo para atribuição de %s com filtro %s até %s. ", context, dataInicial, dataFinal);
        message = tipo == null ? message : format("%s %s", message, "Tipo de arquivo: " + tipo);

        // Only COMPLETED and FAILED send anything, so any other final status, such as STOPPED,
        // leaves the STARTED notification as the last one sent.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(format("Atribuir %s - Sucesso ao Atribuir %s", context, context),
                    message,
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            // The failure text replaces the finished message instead of extending it, then
            // receives the same optional type suffix.
            message = format("Ocorreu algum erro na tentativa de Atribuir %s para o  filtro %s até %s. ",
                    context, dataInicial, dataFinal);
            message = tipo == null ? message : format("%s %s", message, "Tipo de arquivo: " + tipo);

            notificacaoService.send(format("Atribuir %s - Erro ao Tentar Atribuir %s", context, context), message, jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }

    /**
     * A null type or ARRECADACAO_TIPO_CREDITO yields the combined label, because that record type
     * can be routed to either service. The three credit types yield nrCredito and every other type
     * yields nrDivida, which matches how the processor picks its service.
     */
    private String getContext(TipoRegistroSimAm tipoRegistroSimAm) {
        if (tipoRegistroSimAm == null || TipoRegistroSimAm.ARRECADACAO_TIPO_CREDITO.equals(tipoRegistroSimAm)) {
            return "nrCredito e NrDivida";
        }

        return isNrCreditoContext(tipoRegistroSimAm) ? "nrCredito" : "nrDivida";
    }

    private boolean isNrCreditoContext(TipoRegistroSimAm tipoRegistroSimAm) {
        switch (tipoRegistroSimAm) {
            case ATUALIZACAO_MONETARIA_CREDITO:
            case DEDUCAO_CREDITO:
            case INSCRICAO_CREDITO_DIVIDA_ATIVA:
                return true;
            default:
                return false;
        }
    }
}
