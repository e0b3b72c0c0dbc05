package br.com.ralronex.multitenant.config;

import br.com.ralronex.console.dto.Modulo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Propriedades do multi-tenant ({@code multitenant.*}): rotas liberadas do filtro, cache e módulo do console,
 * clientes públicos, execução on premise e tenant padrão.
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "multitenant")
public class MultiTenantProperties {

	/**
	 * Liga o multi-tenant
	 */
	private boolean enabled;

	/**
	 * Padrões (ant) de URIs que não passam pela resolução do tenant
	 */
	private List<String> whitelist = new ArrayList<>();

	/**
	 * Cache dos tenants consultados no console
	 */
	private Cache cache = new Cache();

	/**
	 * Tenant e módulo consultados no console
	 */
	private Console console = new Console();

	/**
	 * Clientes (azp) dispensados da verificação de acesso ao tenant
	 */
	private List<String> publicClients = new ArrayList<>();

	/**
	 * Execução on premise: somente o tenant {@code console.tenant} é atendido
	 */
	private boolean runningOnPremise;

	/**
	 * Tenant usado quando a aplicação é acessada por localhost
	 */
	private String defaultTenant;

	@Getter
	@Setter
	public static class Cache {

		/**
		 * Tempo de vida de um tenant no cache
		 */
		private Duration ttl = Duration.ofMinutes(5);
	}

	@Getter
	@Setter
	public static class Console {

		/**
		 * Tenant atendido quando on premise
		 */
		private String tenant;

		/**
		 * Módulo da aplicação no console
		 */
		private Modulo modulo;
	}
}
