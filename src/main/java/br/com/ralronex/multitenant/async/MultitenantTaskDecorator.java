package br.com.ralronex.multitenant.async;

import br.com.ralronex.client.headers.relay.HystrixRequestVariableDefaultHeaders;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;

import com.netflix.hystrix.strategy.concurrency.HystrixRequestContext;

import java.util.Map;

import org.springframework.core.task.TaskDecorator;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * {@link TaskDecorator} que executa a tarefa com o tenant e o usuário autenticado da thread que a submeteu (os jobs
 * leem o usuário, SecurityUtils, na sua própria thread), e com os cabeçalhos da requisição que os clientes Feign
 * repassam (RequestInterceptorHeaders os lê do contexto Hystrix da thread).
 */
public class MultitenantTaskDecorator implements TaskDecorator {

	@Override
	public Runnable decorate(Runnable runnable) {
		final Tenant tenant = TenantContextHolder.getTenant();
		final SecurityContext securityContext = SecurityContextHolder.getContext();
		final Map<String, String> headers = HystrixRequestContext.isCurrentThreadInitialized()
				? HystrixRequestVariableDefaultHeaders.getInstance().get() : Map.of();
		return () -> {
			final HystrixRequestContext hystrixContext = HystrixRequestContext.initializeContext();
			HystrixRequestVariableDefaultHeaders.getInstance().set(headers);
			final Tenant previous = TenantContextHolder.getTenant();
			final SecurityContext previousSecurityContext = SecurityContextHolder.getContext();
			TenantContextHolder.setTenant(tenant);
			SecurityContextHolder.setContext(securityContext);
			try {
				runnable.run();
			} finally {
				TenantContextHolder.setTenant(previous);
				SecurityContextHolder.setContext(previousSecurityContext);
				hystrixContext.shutdown();
			}
		};
	}
}
