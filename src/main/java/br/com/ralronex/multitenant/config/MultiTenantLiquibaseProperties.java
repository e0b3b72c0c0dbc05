package br.com.ralronex.multitenant.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Propriedades do liquibase executado em cada datasource de tenant ({@code multitenant.liquibase.*}).
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "multitenant.liquibase")
public class MultiTenantLiquibaseProperties {

	/**
	 * Limpa os checksums antes de executar
	 */
	private Boolean clearChecksum = Boolean.FALSE;

	/**
	 * Executa as migrações
	 */
	private Boolean migrate = Boolean.TRUE;
}
