package br.com.ralronex.multitenant.hook;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;

import org.springframework.boot.autoconfigure.orm.jpa.JpaProperties;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.config.SortedResourcesFactoryBean;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Implementação de um hook para executar scripts de inicialização do spring.
 *
 * <br/> A ideia utilizada aqui é processar pontualmente os scripts para inicialização
 * da estrutura de dados.
 *
 * <br/> Não processa propriedades de configurações do datasource. Os scripts são definidos
 * no classpath da aplicação, podendo estar para cada flavour de banco ou genéricos:
 *
 * <li>Específicos</li>
 * <ul>schema-mysql.sql</ul>
 * <ul>schema-postgresql.sql</ul>
 *
 * <li>Genérico</li>
 * <ul>schema.sql</ul>
 *
 * <br/>Ao processar um flavour (DATABASE), primeiro ele processa o arquivo específico,
 * caso exista. Em sequência, se existir, o arquivo schema.sql.
 *
 */
@RequiredArgsConstructor
public class DatabaseSchemaInitializer implements TenantAfterCreateDataSource {

	private final JpaProperties jpaProperties;

	@Override
	public DataSource process(DataSource dataSource) {
		runSchemaInitializer(dataSource);
		return dataSource;
	}

	private void runSchemaInitializer(DataSource dataSource) {
		List<String> fallbackResources = new ArrayList<>();
		if (jpaProperties.getDatabase() != null) {
			fallbackResources.add("classpath*:schema-" + jpaProperties.getDatabase().name().toLowerCase() + ".sql");
		}
		fallbackResources.add("classpath*:schema.sql");
		Resource[] scripts = doGetResources(fallbackResources);

		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		populator.addScripts(scripts);
		DatabasePopulatorUtils.execute(populator, dataSource);
	}

	private Resource[] doGetResources(List<String> locations) {
		try {
			SortedResourcesFactoryBean factory = new SortedResourcesFactoryBean(new DefaultResourceLoader(),
					locations);
			factory.afterPropertiesSet();
			return factory.getObject();
		}
		catch (Exception ex) {
			throw new IllegalStateException("Unable to load resources from " + locations, ex);
		}
	}

}
