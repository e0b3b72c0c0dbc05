/*
 * Contract for reporting a Spring Batch step's progress, given the expected item total and a
 * status.
 */
package br.com.ralronex.tributos.notification;

import br.com.ralronex.tributos.enums.NotificationStatus;

import org.springframework.batch.core.StepExecution;

public interface NotifyStepProgress {

    void notify(StepExecution stepExecution, int totalItems, NotificationStatus notificationStatus);
}
