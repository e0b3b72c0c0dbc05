package br.com.ralronex.tributos.batch.cda.atualizaitens;

import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.AtualizaItensParcelasCdaNotification;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterChunk;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.stereotype.Component;

/**
 * Sends the progress of the CDA item/installment update to the panel when the step starts, after
 * every chunk and when it ends (ERROR when it did not complete). The step's exit status is
 * returned unchanged.
 */
@Component
@RequiredArgsConstructor
@Slf4j
public class AtualizaItensParcelasCdaStepListener {

    private final AtualizaItensParcelasCdaNotification notification;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.debug("Iniciando step {}", stepExecution.getStepName());
        notification.notifyProgress(stepExecution, NotificationStatus.PROGRESS);
    }

    @AfterChunk
    public void afterChunk(ChunkContext context) {
        notification.notifyProgress(context.getStepContext().getStepExecution(), NotificationStatus.PROGRESS);
    }

    @AfterStep
    public ExitStatus afterStep(StepExecution stepExecution) {
        NotificationStatus status = ExitStatus.COMPLETED.getExitCode().equals(stepExecution.getExitStatus().getExitCode())
                ? NotificationStatus.SUCCESS
                : NotificationStatus.ERROR;
        log.debug("Finalizando step {} com status {}", stepExecution.getStepName(), stepExecution.getExitStatus());
        notification.notifyProgress(stepExecution, status);
        return stepExecution.getExitStatus();
    }
}
