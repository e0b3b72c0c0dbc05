/*
 * Sends panel notifications around the balance implantation job. beforeJob posts a STARTED
 * notification and stores the returned id, as a String, in the job's execution context. afterJob
 * reads that id back and posts COMPLETED or FAILED against the same notification. The execution
 * context is the only state the two callbacks share.
 */
package br.com.ralronex.tributos.batch.simam.inscricaodividaativa;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class InscricaoDividaAtivaImplantacaoSaldoJobListener extends JobExecutionListenerSupport {

    private static final String EXERCICIO = "exercicio";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // exercicio must be a Long job parameter. Otherwise requireNonNull throws before any
        // notification is sent.
        final Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

        final Optional<UUID> notificacaoId = notificacaoService.send(
                "SIM-AM - Inscrição de dívida ativa (Implantação de saldo) iniciado",
                String.format("Iniciada a geração de dados de Inscrição de dívida ativa (Implantação de saldo) do exercício %d.",
                        exercicio),
                jobExecution, Optional.empty(), NotificationStatus.STARTED);

        // If send returns an empty Optional, null is stored under idNotificacao, and afterJob
        // later passes that null to getNotificacaoIdFromJobContext.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        // exercicio is read again from the job parameters instead of being carried over from
        // beforeJob.
        final Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        final Optional<UUID> notificacaoId = notificacaoService
                .getNotificacaoIdFromJobContext(jobExecution.getExecutionContext().get(ID_NOTIFICACAO));

        // Only COMPLETED and FAILED produce a closing message. Other end statuses, such as
        // STOPPED, leave the STARTED notification as the last one sent.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                    "SIM-AM - Inscrição de Dívida Ativa (Implantação de saldo) finalizado com sucesso",
                    String.format(
                            "Os dados referentes à Inscrição de Dívida Ativa (Implantação de saldo) do exercício %d foram gerados com sucesso.", exercicio),
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            // The failure text is fixed and does not include the exercicio.
            notificacaoService.send(
                    "Erro na geração de dados do SIM-AM - Inscrição de Dívida Ativa",
                    "Não foi possível gerar os dados.",
                    jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
