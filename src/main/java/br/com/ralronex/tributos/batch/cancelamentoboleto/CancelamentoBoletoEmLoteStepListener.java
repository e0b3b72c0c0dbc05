/*
 * Sends progress notifications while the boleto-cancellation step runs: once when the step starts
 * and again after each chunk. It uses the annotated callbacks that Spring Batch invokes on a
 * registered listener. afterStep only logs and passes the step's exit status through unchanged.
 */
package br.com.ralronex.tributos.batch.cancelamentoboleto;

import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.CancelamentoBoletoEmLoteNotification;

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
@RequiredArgsConstructor
@Slf4j
public class CancelamentoBoletoEmLoteStepListener {

    private final CancelamentoBoletoEmLoteNotification notification;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        log.debug("Iniciando step {}", stepExecution.getStepName());
        // The first PROGRESS update goes out before any chunk is processed.
        notification.notifyProgress(stepExecution, NotificationStatus.PROGRESS);
    }

    @AfterStep
    public ExitStatus afterStep(StepExecution stepExecution) {
        log.debug("Finalizando step {}", stepExecution.getStepName());
        // Returning the existing exit status keeps the step's outcome as it was.
        return stepExecution.getExitStatus();
    }

    @AfterChunk
    public void afterChunk(ChunkContext context) {
        // Fires once per chunk, so progress updates as often as the chunk size allows.
        notification.notifyProgress(context.getStepContext().getStepExecution(), NotificationStatus.PROGRESS);
    }

}
