package br.com.ralronex.multitenant.datasource;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.hibernate.TenantResolver;
import br.com.ralronex.multitenant.hook.HookException;
import br.com.ralronex.multitenant.hook.TenantAfterCreateDataSource;
import br.com.ralronex.multitenant.hook.TenantAfterRegisterDataSource;
import br.com.ralronex.multitenant.hook.TenantHookException;

import com.google.common.annotations.VisibleForTesting;
import com.zaxxer.hikari.HikariDataSource;
import com.zaxxer.hikari.metrics.micrometer.MicrometerMetricsTrackerFactory;

import io.micrometer.core.instrument.MeterRegistry;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.jdbc.datasource.AbstractDataSource;

/**
 * Implementação básica para representar um DataSource Multi Tenant. Estende a
 * classe {@link AbstractDataSource} para fornecer a funcionalidade de resolução
 * do Tenant atual que será utilizado.
 */
public class TenantDatasource extends AbstractDataSource {

	/**
	 * Objeto utilizado para bloquear o cache de datasources em momentos que exista
	 * alguma operação com intuito de criar/inicializar um novo datasource.
	 */
	private static final Object LOCK_TENANT = new Object();

	/**
	 * Cache com a lista de DataSources.
	 */
	private final Map<Tenant, HikariDataSource> cache = new ConcurrentHashMap<>();

	/**
	 * Log para gerenciar as mensagens para esta classe.
	 */
	private final Logger log = LoggerFactory.getLogger(TenantDatasource.class);

	/**
	 * Classe que possibilita recuperar o Tenant atual para definir qual DataSource
	 * será utilizado para este contexto.
	 */
	private final TenantResolver tenantResolver;

	/**
	 * Lista de Hooks que serão disparados logo após a criação do Datasource.
	 * Esse hook será processado durante a criação do Datasource.
	 * Importante destacar que essa configuração de hooks não se estende quando o Datasource for definido como somente leitura.
	 */
	private final Optional<List<TenantAfterCreateDataSource>> hooks;

	/**
	 * Lista de Hooks que serão disparados após o registro do Datasource no cache.
	 * Esse hook será processado após o registro na cache do Datasource.
	 * Importante destacar que essa configuração de hooks não se estende quando o Datasource for definido como somente leitura.
	 */
	private final Optional<List<TenantAfterRegisterDataSource>> hooksAfterRegister;

	/**
	 * Possibilita a inclusão de um provider de métricas nos connection pools.
	 */
	private final Optional<MeterRegistry> registry;

	/**
	 * Nome da aplicação que será atribuído no connection pool para ser visualizado
	 * no Banco de Dados ao efetuar conexão através do pool.
	 */
	private final String applicationName;

	/**
	 * Indicador se o DataSource atual é somente leitura.
	 */
	private final Boolean isReadOnlyDataSource;

	/**
	 * Tipo do datasource. Máster = WRITE, Slave = READ
	 */
	private final DataSourceType dataSourceType;
	
	/**
	 * DataSource que será atribuído caso a propriedade dataSourceType seja READ_ONLY. 
	 */
	private final TenantDatasource readWriteDataSource;

	/**
	 * Cria um datasource de leitura e escrita, que processa os hooks informados.
	 * 
	 * @param tenantResolver
	 * @param hooks
	 * @param hooksAfterRegister
	 * @param registry
	 * @param applicationName
	 * @return datasource de leitura e escrita
	 */
	public static TenantDatasource createReadWrite(final TenantResolver tenantResolver,
			final Optional<List<TenantAfterCreateDataSource>> hooks,
			final Optional<List<TenantAfterRegisterDataSource>> hooksAfterRegister, 
			final Optional<MeterRegistry> registry,
			final String applicationName) {
		// A read-write instance never delegates, so no write data source is passed.
		return new TenantDatasource(tenantResolver, hooks, hooksAfterRegister, registry, applicationName, DataSourceType.READ_WRITE, null);
	}

	/**
	 * Cria um datasource somente leitura.
	 * Obrigatório informar o datasource de escrita, que é inicializado antes do datasource somente leitura
	 * caso ainda não tenha sido criado.
	 * @param tenantResolver
	 * @param registry
	 * @param applicationName
	 * @param readWriteDataSource
	 * @return datasource somente leitura
	 */
	public static TenantDatasource createReadOnly(final TenantResolver tenantResolver,
			final Optional<MeterRegistry> registry,
			final String applicationName, TenantDatasource readWriteDataSource) {
		
		// Hooks are always empty here, because the constructor rejects them for read-only
		// instances.
		return new TenantDatasource(tenantResolver, Optional.empty(), Optional.empty(), registry, applicationName, DataSourceType.READ_ONLY, readWriteDataSource);
	}
	
	/**
	 * Construtor utilizado para preencher as propriedades necessárias para o utilizar o DataSource.
	 * 
	 * @param tenantResolver
	 * @param hooks
	 * @param hooksAfterRegister
	 * @param registry
	 * @param applicationName
	 * @param dataSourceType
	 * @param readWriteDataSource
	 */
	private TenantDatasource(final TenantResolver tenantResolver,
			final Optional<List<TenantAfterCreateDataSource>> hooks,
			final Optional<List<TenantAfterRegisterDataSource>> hooksAfterRegister, 
			final Optional<MeterRegistry> registry,
			final String applicationName,
			DataSourceType dataSourceType,
			TenantDatasource readWriteDataSource) {
		this.tenantResolver = tenantResolver;
		this.hooks = hooks;
		this.hooksAfterRegister = hooksAfterRegister;
		this.registry = registry;
		this.applicationName = applicationName;
		// A null type compares unequal, so it yields a read-write data source.
		this.isReadOnlyDataSource = DataSourceType.READ_ONLY.equals(dataSourceType);
		this.dataSourceType = dataSourceType;
		this.readWriteDataSource = readWriteDataSource;
		
		if(isReadOnlyDataSource) {
			// A read-only instance always delegates write-pool creation to this instance, so it
			// cannot be absent.
			if(readWriteDataSource == null) {
				throw new IllegalArgumentException("O datasource atual está configurado para o modo somente leitura e não foi informado um datasource de escrita.");
			}
			// Any present Optional is rejected, even one holding an empty list.
			if(hooks.isPresent() || hooksAfterRegister.isPresent()) {
				throw new IllegalArgumentException("O datasource atual está configurado para o modo somente leitura e não pode conter hooks.");
			}
		}
	}
	
	/**
	 * Sobrescrevendo método abstrato que obtém a conexão do DataSource para o
	 * Tenant consultado e obtém a conexão do mesmo.
	 * 
	 * @return Conexão do DataSource do Tenant atual e o mesmo possibilita obter a
	 *         conexão. <code>null</code> quando nenhum Tenant está disponível.
	 * @exception SQLException
	 *                Ocorreu uma falha ao consultar o DataSource do tenant atual ou
	 *                procurar pela conexão.
	 */
	@Override
	public Connection getConnection() throws SQLException {
		final DataSource dataSource = resolveFromTenant();
		
		// Without a current tenant, null is returned instead of a connection.
		if (dataSource == null) {
			return null;
		}
		return dataSource.getConnection();
	}

	/**
	 * Sobrescrevendo método abstrato. Método não é suportado.
	 * 
	 * @exception SQLFeatureNotSupportedException
	 *                Sempre lançada.
	 */
	@Override
	public Connection getConnection(final String username, final String password) throws SQLException {
		throw new SQLFeatureNotSupportedException();
	}

	/**
	 * Obtém o Tenant atual e procura pelo Datasource específico para o mesmo
	 * através de lista de Datasource internos. Caso encontre, retorna o mesmo. Caso
	 * contrário, cria o pool de conexões e insere no cache de Datasources.
	 * 
	 * @return DataSource específico para o Tenant. <code>null</code> quando nenhum
	 *         Tenant está disponível.
	 */
	protected DataSource resolveFromTenant() {
		// Nothing is created or cached without a tenant. The caller receives null.
		if (!tenantResolver.hasTenant()) {
			log.warn("Ignorando criação do DataSource pois nenhum Tenant está definido.");
			return null;
		}

		final Tenant tenant = tenantResolver.getTenant();

		// Tenant is the map key, so its equals and hashCode decide which tenants share a pool.
		HikariDataSource value = cache.get(tenant);
		if (value == null) {
			// The lock is static, so pool creation is serialized across every instance and every
			// tenant, read-only and read-write alike. Lookups of pools already cached never take
			// it.
			synchronized (LOCK_TENANT) {
				// Checked again under the lock, so two threads that missed the cache for the same
				// tenant do not both build a pool.
				value = cache.get(tenant);
				if (value == null) {
					try {
						log.info("Registrando novo datasource [{}] para o tenant [{}] ", dataSourceType, tenant);
	
						// Garante que o datasource de escrita esteja criado antes do datasource somente leitura.
						if(isReadOnlyDataSource) {
							// This is called while holding the same static lock. The lock is
							// reentrant, so this cannot deadlock. If building the write pool
							// fails, its exception propagates and no read-only pool is created.
							// The returned pool is not used here.
							readWriteDataSource.resolveFromTenant();
						}
						
						// Cria datasource
						value = createDataSource(tenant);
						
						// Somente datasources que não são read-only é que processam os hooks durante e após a criação
						// Importante focar na ordem de semântica entre os processamentos abaixo.
						if (isReadOnlyDataSource) {
							cache.put(tenant, value);
						} else { 
							// Runs before the pool is cached. A failing hook therefore leaves no
							// entry behind, and the next request retries the creation.
							fireHooks(tenant, value);
							// Once stored, the pool is visible to other threads through the
							// lock-free lookup above.
							cache.put(tenant, value);
							// These hooks run after the pool is already reachable by other
							// threads.
							fireHooksAfterRegister(tenant, value); 
						}
					} catch (Exception ex) {
						// Caso ocorra uma falha na criação ou execução de um hook, é necessário fechar
						// o pool que foi criado.
						if (value != null) {
							// The value is non-null only if createDataSource returned. Closing it
							// releases the connections it may already hold.
							cache.remove(tenant, value);
							value.close();
						}
						// Only unchecked exceptions can reach this point, so rethrowing the caught
						// Exception needs no throws clause.
						throw ex;
					}
				}
			}
		}
		
		return value;
	}

	/**
	 * Processa todos os hooks que foram configurados após o registro do datasource no cache da classe.
	 * @param tenant
	 * @param value
	 */
	private void fireHooksAfterRegister(Tenant tenant, HikariDataSource value) {
		try {
			if (hooksAfterRegister.isPresent()) {
				for (TenantAfterRegisterDataSource hook : hooksAfterRegister.get()) {
					log.debug("Processando hook after register {} ", hook.getClass().getSimpleName());
					hook.process(value);
				}
			}
		} catch (HookException ex) {
			// Only HookException is wrapped. Other runtime exceptions thrown by a hook propagate
			// unchanged, and the remaining hooks are skipped.
			final String mensagem = String.format("Falha ao processar hook [%s] do tenant [%s]. => %s",
					ex.getHook().getSimpleName(), tenant.getId(), ex.getMessage());
			log.error(mensagem, ex);
			throw new TenantHookException(mensagem, ex);
		}
	}

	/**
	 * Processa todos os hooks configurados que devem ser executados após a criação do Datasource.
	 * @param tenant
	 * @param value
	 */
	private void fireHooks(Tenant tenant, HikariDataSource value) {
		try {
			if (hooks.isPresent()) {
				for (TenantAfterCreateDataSource hook : hooks.get()) {
					log.debug("Processando hook {} ", hook.getClass().getSimpleName());
					hook.process(value);
				}
			}
		} catch (HookException ex) {
			// The first failing hook stops the loop, so later hooks are not run for this tenant.
			final String mensagem = String.format("Falha ao processar hook [%s] do tenant [%s]. => %s",
					ex.getHook().getSimpleName(), tenant.getId(), ex.getMessage());
			log.error(mensagem, ex);
			throw new TenantHookException(mensagem, ex);
		}
	}

	/**
	 * Cria o DataSource para o Tenant passado por parâmetro.
	 * 
	 * @param tenant
	 *            Tenant que o DataSource deverá ser criado.
	 * @return Pool de conexão gerenciado pelo Hikari
	 */
	public HikariDataSource createDataSource(Tenant tenant) {
		String jdbcUrl = tenant.getDatabaseUrl();

		// O applicationName é um parâmetro que altera a URL de conexão do PostgreSQL
		// para que possamos
		// acompanhar por qual aplicação está gerando sessões de banco.
		// Quando utilizar uma solução diferente será ignorado esse item.
		if (StringUtils.containsIgnoreCase(jdbcUrl, ":postgresql:")) {
			jdbcUrl = jdbcUrl + (jdbcUrl.contains("?") ? "&" : "?") + "ApplicationName=" + applicationName;
		}
		HikariDataSource hikariDatasource = DataSourceBuilder.create()
				.type(HikariDataSource.class).url(jdbcUrl).username(tenant.getDatabaseUser())
				.password(tenant.getDatabasePassword()).build();

		// Registra os MBeans do Hikari para monitoramento
		hikariDatasource.setRegisterMbeans(Boolean.TRUE);
		// Atualiza o nome do Connection Pool
		hikariDatasource.setPoolName(String.format("ConnectionPool[ %s ]", tenant.getId()));
		// Definição do mínimo de conexões ociosas
		hikariDatasource.setMinimumIdle(1);
		// Each tenant sets its own upper bound, while at most one connection is kept idle as the
		// minimum.
		hikariDatasource.setMaximumPoolSize(tenant.getPoolSize());
		// Connections from read-only instances are marked read-only by the pool.
		hikariDatasource.setReadOnly(this.isReadOnlyDataSource);
		// Connections are handed out with auto-commit off, so every caller must commit or roll
		// back explicitly.
		hikariDatasource.setAutoCommit(Boolean.FALSE);
		// Preenche objeto com o provider para o Micrometer caso exista algum.
		// Lambda para efetuar a operação apenas quando a registry está disponível.
		registry.ifPresent(value -> hikariDatasource.setMetricsTrackerFactory(new MicrometerMetricsTrackerFactory(value)));

		return hikariDatasource;
	}
	
	/**
	 * Método que faz uma consulta no cache para verificar se o Tenant atual existe
	 * no cache de Datasource.
	 * 
	 * @param tenant
	 *            Tenant que deverá ser consultado
	 * @return Indicador se o DataSource está registrado (iniciado e no cache) para
	 *         o Tenant atual.
	 */
	@VisibleForTesting
	protected Boolean existsOnCache(Tenant tenant) {
		// This is true only after registration, so it stays false while creation hooks run and
		// after a creation hook failed.
		return cache.containsKey(tenant);
	}

	/**
	 * Recupera a quantidade de itens do cache do Tenant Datasource.
	 * 
	 * @return Quantidade de itens cadastrado no cache.
	 */
	@VisibleForTesting
	protected Integer countCacheItems() {
		return cache.size();
	}

}
