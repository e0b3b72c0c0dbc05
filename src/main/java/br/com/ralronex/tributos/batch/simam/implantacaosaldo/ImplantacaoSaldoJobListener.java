/*
 * Tracks the balance implantation control record and the user notifications around a job run.
 * beforeJob loads the ImplantacaoSaldo named by idControle, links it to the job execution, and
 * sends a start notification whose id it stores in the execution context. afterJob reads that id
 * back so the closing notification can refer to it. On success, afterJob marks the record as
 * awaiting accounting and sends a completion notice; on failure, it sends a failure notice.
 */
package br.com.ralronex.tributos.batch.simam.implantacaosaldo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.simam.ImplantacaoSaldo;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoImplantacaoSaldo;
import br.com.ralronex.tributos.repository.simam.ImplantacaoSaldoRepository;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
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
public class ImplantacaoSaldoJobListener extends JobExecutionListenerSupport {

    private static final String EXERCICIO = "exercicio";
    private static final String DATA_FINAL = "dataFinal";
    private static final String CONTROLE = "idControle";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;
    private final ImplantacaoSaldoRepository implantacaoSaldoRepository;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);

        // These two parameters are used only in the notification text. A missing one throws before
        // the control record is touched.
        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));
        LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(jobExecution.getJobParameters().getDate(DATA_FINAL)));

        // A missing control record throws EloValidationException, so nothing is linked or
        // notified.
        ImplantacaoSaldo implantacaoSaldo = implantacaoSaldoRepository
            .findById(Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE)))
            .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a implantação de saldo."));

        // The record is saved right away, so the link to this execution exists while the step
        // runs, before any result is known.
        implantacaoSaldo.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        implantacaoSaldoRepository.save(implantacaoSaldo);

        final Optional<UUID> notificacaoId = notificacaoService.send(
            "SIM-AM - Implantação de Saldo - iniciada",
            String.format("Foi iniciada a Implantação de Saldo para o exercicio %d - data de corte: %s",
                exercicio, dataFinal),
            jobExecution, Optional.empty(), NotificationStatus.STARTED);

        // The id is stored as a string, or as null when none came back, and afterJob rebuilds the
        // UUID from it.
        jobExecution.getExecutionContext()
            .put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);

        Long exercicio = Objects.requireNonNull(jobExecution.getJobParameters().getLong(EXERCICIO));

        // beforeJob keeps no id when the start notification could not be sent
        Optional<UUID> notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
            .map(id -> UUID.fromString((String) id));

        ImplantacaoSaldo implantacaoSaldo = implantacaoSaldoRepository
            .findById(Objects.requireNonNull(jobExecution.getJobParameters().getLong(CONTROLE)))
            .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a implantação de saldo."));

        // Only a COMPLETED run changes the record's situation; any other status leaves the record
        // as it was.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            implantacaoSaldo.setSituacao(SituacaoImplantacaoSaldo.AGUARDANDO_CONTABILIZACAO);
            implantacaoSaldoRepository.save(implantacaoSaldo);
        }

        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
            // The stored notification id is passed along with the completion message.
            notificacaoService.send(
                "SIM-AM - Implantação de Saldo - finalizado com sucesso",
                String.format(
                    "Os dados referentes a implantação de saldo do exercicio %d foram gerados com sucesso.",
                    exercicio),
                jobExecution, notificacaoId, NotificationStatus.COMPLETED);
        }

        // Statuses other than COMPLETED and FAILED, such as STOPPED, send no closing notification.
        if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
            notificacaoService.send(
                "Erro na geração de dados do SIM-AM - Implantação de Saldo",
                "Não foi possível gerar os dados.",
                jobExecution, notificacaoId, NotificationStatus.FAILED);
        }
    }
}
