/*
 * Sends panel notifications around the SIM-AM balance implantation job: a STARTED one before it
 * runs, and a COMPLETED or FAILED one afterwards that is linked to the first. The id returned for
 * the start notification is kept as text in the job ExecutionContext. That id is the only state
 * carried from beforeJob to afterJob.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldomovimentacaomensal;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class ImplantacaoSaldoMovimentacaoMensalJobListener extends JobExecutionListenerSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImplantacaoSaldoMovimentacaoMensalJobListener.class);

    private static final String EXERCICIO = "exercicio";

    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // Throws NullPointerException when the exercicio parameter is absent, before any
        // notification is sent.
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

        Optional<UUID> notificacaoId = notificacaoService.send("SIM-AM - Implantação Saldo x Movimentação Mensal iniciada",
                String.format("Foi iniciada a geração de dados de Implantação Saldo x Movimentação Mensal - %s ", exercicio),
                jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // An empty Optional from send is stored as null, so afterJob then sends its final
        // notification with no parent id.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

        // Reads back the id stored by beforeJob. The null default covers an execution whose
        // context lacks the key, giving an empty Optional.
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().getString(ID_NOTIFICACAO, null))
                .map(UUID::fromString);

        // Statuses other than COMPLETED and FAILED, such as STOPPED, send no final notification at
        // all.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            notificacaoService.send("SIM-AM - Implantação Saldo x Movimentação Mensal finalizada com sucesso",
                    String.format("Os dados referentes a Implantação Saldo x Movimentação Mensal - %s foram gerados com sucesso.", exercicio),
                    jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send("Erro na geração de dados do SIM-AM - Implantação Saldo x Movimentação Mensal",
                    "Não foi possível gerar os dados.", jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
