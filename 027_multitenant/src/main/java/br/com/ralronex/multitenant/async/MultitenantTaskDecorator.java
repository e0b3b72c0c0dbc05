package br.com.ralronex.multitenant.async;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import org.springframework.core.task.TaskDecorator;

/**
 * {@link TaskDecorator} que executa a tarefa com o tenant da thread que a submeteu.
 */
public class MultitenantTaskDecorator implements TaskDecorator {

	@Override
	public Runnable decorate(Runnable runnable) {
		final Tenant tenant = TenantContextHolder.getTenant();
		return () -> {
			final Tenant previous = TenantContextHolder.getTenant();
			TenantContextHolder.setTenant(tenant);
			try {
				runnable.run();
			} finally {
				TenantContextHolder.setTenant(previous);
			}
		};
	}
}
