/*
 * After each step of the job, reports progress or an error through the SIM-AM validation
 * notification. The item number is the count of step executions in the job so far.
 */
package br.com.ralronex.tributos.batch.simam.validaregrasimportacao;

import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.ValidacaoImportacaoSimAmNotification;

import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.listener.StepExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class ValidaRegrasImportacaoSimAMStepListener extends StepExecutionListenerSupport {

    private final ValidacaoImportacaoSimAmNotification importacaoSimAmNotification;

    @Override
    public ExitStatus afterStep(StepExecution stepExecution) {
        super.afterStep(stepExecution);

        // Counts the job's step executions, including this one, so after the third validation step
        // this gives 3.
        int item = stepExecution.getJobExecution().getStepExecutions().size();
        log.debug("Notificando progresso de item {} da etapa {} - as {}", item, stepExecution.getStepName(), LocalDateTime.now());
        // Together with the next check, exactly one notice goes out: PROGRESS for COMPLETED, ERROR
        // for any other exit status.
        if (stepExecution.getExitStatus().equals(ExitStatus.COMPLETED)) {
            importacaoSimAmNotification.notify(stepExecution, item, NotificationStatus.PROGRESS);
        }

        if (!stepExecution.getExitStatus().equals(ExitStatus.COMPLETED)) {
            importacaoSimAmNotification.notify(stepExecution, item, NotificationStatus.ERROR);
        }
        // Returns the exit status unchanged, so the listener does not alter how the step ends.
        return stepExecution.getExitStatus();
    }
}
