/*
 * Sends progress notifications for the step: one when it starts, one after every chunk, and one
 * when it ends. With a chunk size of one, that means a notification after every item.
 */
package br.com.ralronex.tributos.batch.estornoparcelamento;

import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.EstornoParcelamentoEmLoteNotification;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterChunk;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@RequiredArgsConstructor
public class EstornoParcelamentoEmLoteStepListener {

    private final EstornoParcelamentoEmLoteNotification notification;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.debug("Iniciando step {}", stepExecution.getStepName());
        notification.notifyProgress(stepExecution, NotificationStatus.PROGRESS);
    }

    @AfterStep
    public ExitStatus afterStep(StepExecution stepExecution) {
        // Any exit status not equal to ExitStatus.COMPLETED, such as FAILED, is reported as ERROR.
        // A completed step is reported as PROGRESS.
        NotificationStatus status = ExitStatus.COMPLETED.equals(stepExecution.getExitStatus())
                ? NotificationStatus.PROGRESS
                : NotificationStatus.ERROR;
        log.debug("Finalizando step {}", stepExecution.getStepName());
        notification.notifyProgress(stepExecution, status);
        // Returned unchanged, so this listener never alters the step's exit status.
        return stepExecution.getExitStatus();
    }

    @AfterChunk
    public void afterChunk(ChunkContext context) {
        notification.notifyProgress(context.getStepContext().getStepExecution(), NotificationStatus.PROGRESS);
    }
}
