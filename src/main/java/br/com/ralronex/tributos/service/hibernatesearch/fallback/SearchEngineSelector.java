/*
 * Chooses, for each cadastro search, between PostgreSQL and ElasticSearch. deveUsarBanco returns
 * true as soon as one of four checks holds, trying them in a fixed order. The only mutable state
 * is the breaker deadline: registrarFalhaElasticsearch writes it after a failed ElasticSearch
 * search, and breakerAberto compares it with the injected Clock through an AtomicLong. The reindex
 * check asks the lock repository whether an EXECUTANDO lock exists for the entity's indexing
 * types.
 */
package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;
import br.com.ralronex.tributos.repository.hibernatesearch.HibernateSearchLockRepository;
import br.com.ralronex.tributos.util.AmbienteUtils;

import java.time.Clock;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.stereotype.Component;

/**
 * Decide se uma busca de cadastro deve ser atendida pelo PostgreSQL (fallback) em vez do ElasticSearch.
 *
 * <p>Critérios, em ordem:
 * <ol>
 *   <li>Ambiente on-premise → sempre PostgreSQL.</li>
 *   <li>Feature toggle {@code BUSCA_CADASTRO_POSTGRESQL} habilitada para o tenant → PostgreSQL.</li>
 *   <li>Circuit-breaker aberto após falha recente do ElasticSearch → PostgreSQL até o cooldown expirar.</li>
 *   <li>Reindexação em andamento ({@link StatusHibernateSearchIndexed#EXECUTANDO}) → PostgreSQL.</li>
 *   <li>Caso contrário → ElasticSearch.</li>
 * </ol>
 */
@Component
public class SearchEngineSelector {

	private static final Logger LOGGER = LoggerFactory.getLogger(SearchEngineSelector.class);

	public static final String FEATURE_TOGGLE = "BUSCA_CADASTRO_POSTGRESQL";

	private final TributosProperties tributosProperties;
	private final HibernateSearchLockRepository hibernateSearchLockRepository;
	private final FeatureToggleClient featureToggleClient;
	private final ConfigurableEnvironment environment;
	private final Clock clock;

	/**
	 * Epoch-millisecond instant until which the breaker stays open. Its starting value of 0 is
	 * already in the past, so the breaker begins closed.
	 */
	private final AtomicLong breakerAbertoAteEpochMilli = new AtomicLong(0);

	public SearchEngineSelector(TributosProperties tributosProperties,
	                            HibernateSearchLockRepository hibernateSearchLockRepository,
	                            FeatureToggleClient featureToggleClient,
	                            ConfigurableEnvironment environment,
	                            Clock clock) {
		this.tributosProperties = tributosProperties;
		this.hibernateSearchLockRepository = hibernateSearchLockRepository;
		this.featureToggleClient = featureToggleClient;
		this.environment = environment;
		this.clock = clock;
	}

	/**
	 * Local checks come first. The feature-toggle client is consulted on every call outside
	 * on-premise, and the repository query runs only when both the toggle and the breaker say no.
	 * A false result means ElasticSearch.
	 */
	public boolean deveUsarBanco(Class<? extends CadastroGeral> entityType) {
		if (AmbienteUtils.isOnPremiseEnvironment(environment)) {
			LOGGER.debug("Ambiente onpremise; usando PostgreSQL para busca de cadastro.");
			return true;
		}
		if (clienteForcaPostgresql()) {
			LOGGER.debug("Feature toggle {} habilitado para o tenant; usando PostgreSQL.", FEATURE_TOGGLE);
			return true;
		}
		if (breakerAberto()) {
			LOGGER.debug("Circuit-breaker do ElasticSearch aberto; usando PostgreSQL.");
			return true;
		}
		if (reindexacaoEmAndamento(entityType)) {
			LOGGER.debug("Reindexação em andamento para {}; usando PostgreSQL.", entityType.getSimpleName());
			return true;
		}
		return false;
	}

	private boolean clienteForcaPostgresql() {
		return featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FEATURE_TOGGLE);
	}

	/** Abre o circuit-breaker: as próximas buscas servirão PostgreSQL até o cooldown expirar. */
	public void registrarFalhaElasticsearch() {
		// The deadline is now plus the cooldown: with cooldownSeconds 30 and the clock at
		// 1,000,000 ms, the breaker stays open until 1,030,000 ms. The 1000L literal keeps the
		// product in long arithmetic.
		long cooldownMillis = tributosProperties.getSearch().getElasticsearch().getCooldownSeconds() * 1000L;
		// This is a plain set, not a max, so each new failure restarts the cooldown from the
		// current time.
		breakerAbertoAteEpochMilli.set(clock.millis() + cooldownMillis);
		LOGGER.warn("Falha na busca via ElasticSearch; circuit-breaker aberto por {}s, servindo PostgreSQL.",
				tributosProperties.getSearch().getElasticsearch().getCooldownSeconds());
	}

	private boolean breakerAberto() {
		// The comparison is strictly less than, so at the deadline millisecond itself the breaker
		// already counts as closed.
		return clock.millis() < breakerAbertoAteEpochMilli.get();
	}

	private boolean reindexacaoEmAndamento(Class<? extends CadastroGeral> entityType) {
		List<TipoCadastroIndexacao> tipos = tiposParaVerificar(entityType);
		return hibernateSearchLockRepository
				.existsByStatusAndTipoIn(StatusHibernateSearchIndexed.EXECUTANDO, tipos);
	}

	private List<TipoCadastroIndexacao> tiposParaVerificar(Class<? extends CadastroGeral> entityType) {
		if (CadastroImobiliario.class.isAssignableFrom(entityType)) {
			return Arrays.asList(TipoCadastroIndexacao.IMOBILIARIO, TipoCadastroIndexacao.TODOS);
		}
		if (CadastroMobiliario.class.isAssignableFrom(entityType)) {
			return Arrays.asList(TipoCadastroIndexacao.MOBILIARIO, TipoCadastroIndexacao.TODOS);
		}
		if (CadastroRural.class.isAssignableFrom(entityType)) {
			// An entity that is none of the three falls through to every TipoCadastroIndexacao
			// value, so any running reindex routes it to PostgreSQL.
			return Arrays.asList(TipoCadastroIndexacao.RURAL, TipoCadastroIndexacao.TODOS);
		}
		// Entidade de outro tipo: considera qualquer reindexação.
		return Arrays.asList(TipoCadastroIndexacao.values());
	}
}
