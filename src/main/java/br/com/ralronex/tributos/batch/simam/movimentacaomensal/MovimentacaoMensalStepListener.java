/*
 * Sends progress notifications for each step of the monthly job before the step starts, after each
 * chunk or tasklet pass, and when the step ends. The step position is taken as the number of step
 * executions the job holds at that moment, and a step that does not end with COMPLETED is reported
 * as an error.
 */
package br.com.ralronex.tributos.batch.simam.movimentacaomensal;

import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.MovimentacaoMensalNotification;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterChunk;
import org.springframework.batch.core.annotation.AfterStep;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class MovimentacaoMensalStepListener {

    private final MovimentacaoMensalNotification movimentacaoMensalNotification;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        // The count is read from the job execution when the callback runs, so its value depends on
        // how many step executions have been registered by then.
        int stepNumero = stepExecution.getJobExecution().getStepExecutions().size();
        log.debug("Iniciando step {} ({}) ", stepNumero, stepExecution.getStepName());
        movimentacaoMensalNotification.notifyProgress(stepExecution, stepNumero, NotificationStatus.PROGRESS);
    }

    @AfterStep
    public ExitStatus afterStep(StepExecution stepExecution) {
        int stepNumero = stepExecution.getJobExecution().getStepExecutions().size();
        // Any exit status other than COMPLETED, including STOPPED or a custom code, is reported as
        // ERROR.
        NotificationStatus status = stepExecution.getExitStatus().equals(ExitStatus.COMPLETED)
                ? NotificationStatus.PROGRESS
                : NotificationStatus.ERROR;
        log.debug("Finalizando step {} ({}) ", stepNumero, stepExecution.getStepName());
        movimentacaoMensalNotification.notifyProgress(stepExecution, stepNumero, status);
        // The exit status is returned unchanged, so the listener never alters how the job moves to
        // the next step.
        return stepExecution.getExitStatus();
    }

    @AfterChunk
    public void afterChunk(ChunkContext context) {
        // The StepExecution is reached through the chunk context because this callback receives no
        // StepExecution.
        StepExecution stepExecution = context.getStepContext().getStepExecution();
        int stepNumero = stepExecution.getJobExecution().getStepExecutions().size();
        movimentacaoMensalNotification.notifyProgress(stepExecution, stepNumero, NotificationStatus.PROGRESS);
    }

}
