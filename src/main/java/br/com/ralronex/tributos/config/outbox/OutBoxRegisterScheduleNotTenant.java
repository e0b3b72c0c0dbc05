/*
 * Registers one outbox polling callback once the bean's properties are set; the callback only logs
 * at debug level and sets no tenant.
 */
package br.com.ralronex.tributos.config.outbox;

import br.com.ralronex.outbox.publisher.SchedulerPublisher;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.InitializingBean;

@Slf4j
@RequiredArgsConstructor
public class OutBoxRegisterScheduleNotTenant implements InitializingBean {

	private final SchedulerPublisher schedulerPublisher;

	@Override
	public void afterPropertiesSet() throws Exception {
		schedulerPublisher.registerPolling(() -> {
			log.debug("Init schedule");
		});
	}
}
