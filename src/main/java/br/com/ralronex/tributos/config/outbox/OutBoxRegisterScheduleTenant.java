/*
 * Hooks into tenant data source creation to register one outbox polling callback per tenant.
 * process reads the tenant id from TenantContextHolder at that moment and captures it in the
 * callback, so each later poll looks up that same tenant again and puts it back into the context.
 * The tenant must already be in the context when process runs.
 */
package br.com.ralronex.tributos.config.outbox;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.multitenant.hook.TenantAfterCreateDataSource;
import br.com.ralronex.outbox.publisher.SchedulerPublisher;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class OutBoxRegisterScheduleTenant implements TenantAfterCreateDataSource {

	private final SchedulerPublisher schedulerPublisher;
	private final TenantClient tenantClient;

	@Override
	public DataSource process(DataSource dataSource) {
		var tenantId = TenantContextHolder.getTenant().getId();
		log.info("Registrando Outbox Scheduler para o tenant {}", tenantId);
		// Each call adds one more callback; the data source itself is passed back unchanged.
		schedulerPublisher.registerPolling(() -> poolingOutboxEvents(tenantId));
		return dataSource;
	}

	// Antes de cada polling, valida o tenant e o coloca no contexto
	private void poolingOutboxEvents(String tenantId) {
		// A missing tenant ends the poll with IllegalStateException and an inactive one with
		// IllegalArgumentException; in both cases the context is left untouched.
		final Tenant tenant = tenantClient.getTenant(tenantId).orElseThrow(() -> {
			log.info(String.format("Tenant '%s' not found.", tenantId));
			return new IllegalStateException(
					String.format("O tenant '%s' não está registrado. Não será possível prosseguir.", tenantId));
		});

		if (!tenant.isAtivo()) {
			log.info(String.format("Tenant '%s' is disabled.", tenantId));
			throw new IllegalArgumentException(String.format("O tenant '%s' não está ativo", tenantId));
		}
		log.debug("Outbox polling for tenant {}", tenant.getId());
		TenantContextHolder.setTenant(tenant);
	}
}
