/*
 * Sends panel notifications around a Spring Batch run of the credit-deduction reversal in active
 * debt. It sends a STARTED message before the job and a COMPLETED or FAILED one after it.
 * beforeJob keeps the id returned by the first send in the job's execution context under
 * idNotificacao. afterJob reads that id back, so the closing message is tied to the opening one.
 * The job must carry entidade, dataInicial and dataFinal parameters, and a missing one makes
 * requireNonNull throw before any notification is sent.
 */
package br.com.ralronex.tributos.batch.simam.estornodeducaocredito.dividaativa;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class EstornoDeducaoCreditoDividaAtivaJobListener extends JobExecutionListenerSupport {

    /**
     * Job parameter keys must match the names used when the job is launched, or the lookups below
     * return null and fail.
     */
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    /**
     * This title prefix ends in a dash and a space, so appending a suffix such as finalizado com
     * sucesso yields a complete title.
     */
    private static final String ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA =
        "SIM-AM - Estorno Deduções de Créditos em Dívida Ativa - ";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        var entidade =
                Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));
        var dataInicial =
                DateUtils.dateToLocalDate(
                        Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_INICIAL)));
        var dataFinal =
                DateUtils.dateToLocalDate(
                        Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        final var notificacaoId =
                notificacaoService.send(
                        ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA,
                        String.format(
                                "Iniciada a geração de dados de Estorno Deduções de Créditos em Dívida Ativa "
                                        + "para a entidade %s - %s -> %s", entidade, dataInicial.toString(),
                                dataFinal.toString()),
                        jobExecution,
                        Optional.empty(),
                        NotificationStatus.STARTED);

        // The Optional UUID is stored in string form, or as null when send returned empty, so the
        // context holds only a plain string value.
        jobExecution
                .getExecutionContext()
                .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        var entidade =
                Objects.requireNonNull(jobExecution.getJobParameters().getLong(ENTIDADE));

        // The service turns the stored string back into an id, which only finds the opening
        // notification if beforeJob ran on this same execution.
        final var notificacaoId =
                notificacaoService.getNotificacaoIdFromJobContext(
                        jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // Only COMPLETED and FAILED produce a closing notification; any other end status, such as
        // STOPPED, sends nothing.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    String.format(ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA + "finalizado com sucesso"),
                    String.format("Os dados referentes aos Estornos Deduções de "
                            + "Créditos em Dívida Ativa da entidade %d foram gerados com sucesso.", entidade),
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "Erro na geração de dados do " + ESTORNO_DEDUCAO_CREDITO_DIVIDA_ATIVA,
                    "Não foi possível gerar os dados.",
                    jobExecution,
                    notificacaoId,
                    NotificationStatus.FAILED);
        }
    }
}
