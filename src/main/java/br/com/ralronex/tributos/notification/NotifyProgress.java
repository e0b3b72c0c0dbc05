/*
 * Contract for reporting an entity's progress, tagged with a job type and a status.
 */
package br.com.ralronex.tributos.notification;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.enums.NotificationStatus;

public interface NotifyProgress {

    void notify(EloEntity<?> entity, String jobType, NotificationStatus status);
}
