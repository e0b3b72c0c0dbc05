/*
 * Forwards step progress to EnvioSisobraNotification at three points: step start, the end of each
 * chunk and step end. Spring Batch calls the annotated methods because the batch config registers
 * this bean as a listener on both steps.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.EnvioSisobraNotification;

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
public class EnvioSisobraStepListener {

    private final EnvioSisobraNotification notification;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution)
    {
        notification.notifyProgress(stepExecution, NotificationStatus.PROGRESS);
        // After the first progress update, the start also announces a new send.
        notification.notifyNovoEnvio(stepExecution);
    }

    @AfterChunk
    public void afterChunk(ChunkContext chunkContext)
    {
        // Runs after each chunk commits. With a chunk size of 15 and 40 items, this sends three
        // progress updates.
        notification.notifyProgress(chunkContext.getStepContext().getStepExecution(), NotificationStatus.PROGRESS);
    }

    @AfterStep
    public ExitStatus afterStep(StepExecution stepExecution)
    {
        // Only an exit status equal to ExitStatus.COMPLETED maps to SUCCESS, and every other exit
        // status maps to ERROR.
        NotificationStatus status = ExitStatus.COMPLETED.equals(stepExecution.getExitStatus())
                                    ? NotificationStatus.SUCCESS
                                    : NotificationStatus.ERROR;

        notification.notifyProgress(stepExecution, status);

        // Returns the exit status unchanged, so this listener never alters how the step ends.
        return stepExecution.getExitStatus();
    }
}
