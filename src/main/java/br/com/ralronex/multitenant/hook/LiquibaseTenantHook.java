/*
 * Runs Liquibase against a newly created tenant DataSource by reusing the application's
 * SpringLiquibase bean. The bean is pointed at the given DataSource, given the clear-checksum and
 * migrate flags from MultiTenantLiquibaseProperties, and then started. A missing bean raises
 * IllegalStateException. Any failure while configuring or running is logged and rethrown as
 * HookException.
 */
package br.com.ralronex.multitenant.hook;

import br.com.ralronex.multitenant.config.MultiTenantLiquibaseProperties;

import java.util.Objects;

import javax.sql.DataSource;

import liquibase.integration.spring.SpringLiquibase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;

/**
 * Hook para execução do liquibase após a criação do datasource do tenant
 */
public class LiquibaseTenantHook implements TenantAfterCreateDataSource {

	private static final Logger LOGGER = LoggerFactory.getLogger(LiquibaseTenantHook.class);

	private final ObjectProvider<SpringLiquibase> springLiquibaseProvider;

	private final MultiTenantLiquibaseProperties properties;

	public LiquibaseTenantHook(ObjectProvider<SpringLiquibase> springLiquibaseProvider, MultiTenantLiquibaseProperties properties) {
		this.springLiquibaseProvider = springLiquibaseProvider;
		this.properties = properties;
	}

	@Override
	public DataSource process(DataSource dataSource) throws HookException {
		// Yields null instead of throwing when no SpringLiquibase bean exists in the context.
		SpringLiquibase springLiquibase = springLiquibaseProvider.getIfAvailable();

		if (Objects.isNull(springLiquibase)) {
			throw new IllegalStateException("O bean #springLiquibase não está disponível no contexto da aplicação. " +
					" Provavelmente a configuração do liquibase foi desativada. Se você não quer utilizar liquibase," +
					" remova-o do classpath. Caso contrário, reative a configuração.");
		}

		try {
			springLiquibase.setClearCheckSums(properties.getClearChecksum());
			springLiquibase.setShouldRun(properties.getMigrate());
			springLiquibase.setDataSource(dataSource);
			// This call runs the migration, so all three setters must come before it; when migrate
			// is false the bean is told not to run.
			springLiquibase.afterPropertiesSet();
		} catch (Exception ex) {
			String message = String.format("Falha ao executar o liquibase. [%s]", ex.getMessage());
			LOGGER.error(message, ex);
			throw new HookException(getClass(), message, ex);
		}

		// Returns the same DataSource it received, unchanged.
		return dataSource;
	}
}
