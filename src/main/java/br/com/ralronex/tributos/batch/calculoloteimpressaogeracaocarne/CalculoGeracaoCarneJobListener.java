/*
 * Frames a carnê-generation run for one calculation. Before the job it opens a STARTED
 * notification, links the job execution to the calculation and marks the calculation
 * GERANDO_CARNE. After the job it picks the final situation from the batch status together with
 * the calculation's count of carnês with errors. The notification id passes from beforeJob to
 * afterJob through the job execution context, so the follow-up notification refers back to the
 * first one. With @Transactional, each listener method runs its service calls in one transaction.
 */
package br.com.ralronex.tributos.batch.calculoloteimpressaogeracaocarne;

import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.dto.CalculoInconsistenciasDTO;
import br.com.ralronex.tributos.calculo.service.CalculoService;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.service.NotificacaoService;

import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@RequiredArgsConstructor
@Transactional
public class CalculoGeracaoCarneJobListener extends JobExecutionListenerSupport {

    private static final String ID = "idCalculo";
    private static final String ID_NOTIFICACAO = "idNotificacao";

    private final NotificacaoService notificacaoService;

    private final CalculoService calculoService;

    @Override
    public void beforeJob(JobExecution jobExecution) {
        super.beforeJob(jobExecution);
        Long idCalculo = jobExecution.getJobParameters().getLong(ID);
        Optional<UUID> notificacaoId = notificacaoService.send("Geração dos carnês iniciada.",
                String.format("Foi iniciada a geração dos carnês dos lotes de impressão do cálculo %d.", idCalculo),
                jobExecution, Optional.empty(), NotificationStatus.STARTED);
        // The id is stored as a String, or null when send returned empty, and afterJob parses it
        // back. A null here makes afterJob pass an empty Optional.
        jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
        calculoService.updateBatchJobExecutionCarne(BatchJobExecution.of(jobExecution), idCalculo);
        calculoService.updateSituacaoCalculo(idCalculo, SituacaoCalculo.GERANDO_CARNE);
    }

    @Override
    public void afterJob(JobExecution jobExecution) {
        super.afterJob(jobExecution);
        Long idCalculo = jobExecution.getJobParameters().getLong(ID);
        UUID notificacaoId = Optional.ofNullable(jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
            .map(Object::toString).map(UUID::fromString).orElse(null);

        CalculoInconsistenciasDTO calculo = calculoService.findCalculoInconsistenciasById(idCalculo);
        // Errors counted on the calculation override a COMPLETED status: a completed run with even
        // one failed carnê still ends in ERRO_GERACAO_CARNE.
        boolean algumCarneFalhou = calculo.getQtdeCarneComErro() > 0;

        // The two conditions never both hold, since COMPLETED excludes FAILED. A status such as
        // STOPPED with no failed carnês matches neither, so the situation set in beforeJob is left
        // unchanged and no final notification is sent.
        if (BatchStatus.COMPLETED.equals(jobExecution.getStatus()) && !algumCarneFalhou) {
            calculoService.updateSituacaoCalculo(idCalculo, SituacaoCalculo.CARNE_GERADO);
            notificacaoService.send("Geração dos carnês finalizada com sucesso.",
                    String.format("A geração dos carnês dos lotes de impressão do cálculo %d foi finalizada com sucesso.", idCalculo),
                    jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.COMPLETED);
        }
        if (BatchStatus.FAILED.equals(jobExecution.getStatus()) || algumCarneFalhou) {
            calculoService.updateSituacaoCalculo(idCalculo, SituacaoCalculo.ERRO_GERACAO_CARNE);
            notificacaoService.send("Erro na geração dos carnês.",
                    String.format("Não foi possível realizar a geração dos carnês dos lotes de impressão do cálculo %d.", idCalculo),
                    jobExecution, Optional.ofNullable(notificacaoId), NotificationStatus.FAILED);
        }
    }
}
