/*
 * Builds the outbox consumer side when the consumer property is "true". A before-process hook
 * turns each event's key into the active tenant, and eight message consumers are built that each
 * receive the list of hooks. Every consumer gets the same beforeHooks, ObjectMapper and
 * PlatformTransactionManager and differs only in the service that handles its payload, so each one
 * is handed the tenant hook.
 */
package br.com.ralronex.tributos.config.outbox;

import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.outbox.EnableOutboxConsumerDataIntegration;
import br.com.ralronex.outbox.domain.OutboxEvent;
import br.com.ralronex.outbox.hook.OutBoxBeforeProcessHook;
import br.com.ralronex.outbox.hook.OutBoxHookException;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoContabilConsumer;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoContabilErrorConsumer;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoPatrimonialConsumer;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoPatrimonialErrorConsumer;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoRestituicaoConsumer;
import br.com.ralronex.tributos.outboxdataintegration.consumer.CTBIntegracaoRestituicaoErrorConsumer;
import br.com.ralronex.tributos.outboxdataintegration.consumer.PROCIntegracaoAjuizamentoManifestacaoFiscalConsumer;
import br.com.ralronex.tributos.outboxdataintegration.service.CTBIntegracaoContabilService;
import br.com.ralronex.tributos.outboxdataintegration.service.IntegracaoAjuizamentoManifestacaoService;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao.BranefPagamentoConfirmadoConsumer;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.notificacao.BranefWebhookNotificacaoService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
@EnableOutboxConsumerDataIntegration
@ConditionalOnProperty(name = "ralronex.outbox-data-integration.consumer.enabled", havingValue = "true")
public class OutboxConsumerConfiguration {

	/**
	 * Exposed as a bean so Spring puts it into every List<OutBoxBeforeProcessHook> injected into
	 * the consumers below, along with any other hook beans.
	 */
	@Bean
	public OutBoxBeforeProcessHook tenantBeforeProcess(final TenantClient tenantClient) {
		return new TenantOutBoxBeforeProcessHook(tenantClient);
	}

	/**
	 * Checks the tenant named by an event's key before the event is processed and leaves it in
	 * TenantContextHolder for the rest of that processing.
	 */
	@Slf4j
	@RequiredArgsConstructor
	public static class TenantOutBoxBeforeProcessHook implements OutBoxBeforeProcessHook {

		private final TenantClient tenantClient;

		@Override
		public boolean process(final OutboxEvent outboxEvent, final Map<String, Object> headers) throws OutBoxHookException {
			// Clears any tenant left by an earlier event first, so a failed lookup below never
			// leaves the previous tenant in place.
			TenantContextHolder.resetTenant();
			// The key is read as the tenant id, matching the producer's PublishKey bean, which
			// supplies the current tenant id.
			final String tenantId = outboxEvent.getKey();
			log.info(String.format("Received tenant ==> %s", tenantId));
			// An unknown tenant raises OutBoxHookException carrying this class; the context stays
			// empty because of the reset above.
			final Tenant tenant = tenantClient.getTenant(tenantId).orElseThrow(() -> {
				log.info(String.format("Tenant '%s' not found.", tenantId));
				return new OutBoxHookException(getClass(),
						String.format("O tenant '%s' não está registrado. Não será possível prosseguir.", tenantId));
			});

			// A registered but inactive tenant is rejected the same way, so only active tenants
			// reach setTenant.
			if (!tenant.isAtivo()) {
				log.info(String.format("Tenant '%s' is disabled.", tenantId));
				throw new OutBoxHookException(getClass(),
						String.format("O tenant '%s' não está ativo", tenantId));
			}
			TenantContextHolder.setTenant(tenant);
			// Returns true only on success; every failure path throws instead of returning false.
			return true;
		}

	}

	/**
	 * Repeats the outer property condition, so these beans exist only when the consumer is
	 * enabled.
	 */
	@Configuration
	@ConditionalOnProperty(name = "ralronex.outbox-data-integration.consumer.enabled", havingValue = "true")
	public static class AMQPConsumer {
		/**
		 * Six of the eight consumers share CTBIntegracaoContabilService; the PROC and Branef
		 * consumers take their own services.
		 */
		@Bean
		public CTBIntegracaoContabilConsumer integracaoContabilConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final CTBIntegracaoContabilService service
		) {
			return new CTBIntegracaoContabilConsumer(beforeHooks, objectMapper, transactionManager, service);
		}

		@Bean
		public CTBIntegracaoPatrimonialConsumer integracaoPatrimonialConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final CTBIntegracaoContabilService service
		) {
			return new CTBIntegracaoPatrimonialConsumer(beforeHooks, objectMapper, transactionManager, service);
		}

		@Bean
		public PROCIntegracaoAjuizamentoManifestacaoFiscalConsumer integracaoAjuizamentoManifestacaoFiscalConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final IntegracaoAjuizamentoManifestacaoService service
		) {
			return new PROCIntegracaoAjuizamentoManifestacaoFiscalConsumer(beforeHooks, objectMapper, transactionManager, service);
		}

		/**
		 * The error consumers are built exactly like their normal counterparts; only the consumer
		 * class differs.
		 */
		@Bean
		public CTBIntegracaoContabilErrorConsumer integracaoContabilErrorConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final CTBIntegracaoContabilService service
		) {
			return new CTBIntegracaoContabilErrorConsumer(beforeHooks, objectMapper, transactionManager, service);
		}

		@Bean
		public CTBIntegracaoPatrimonialErrorConsumer integracaoPatrimonialErrorConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final CTBIntegracaoContabilService service
		) {
			return new CTBIntegracaoPatrimonialErrorConsumer(beforeHooks, objectMapper, transactionManager, service);
		}

		@Bean
		public CTBIntegracaoRestituicaoErrorConsumer integracaoRestituicaoErrorConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final CTBIntegracaoContabilService service
		) {
			return new CTBIntegracaoRestituicaoErrorConsumer(beforeHooks, objectMapper, transactionManager, service);
		}

		@Bean
		public CTBIntegracaoRestituicaoConsumer integracaoRestituicaoConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final CTBIntegracaoContabilService service
		) {
			return new CTBIntegracaoRestituicaoConsumer(beforeHooks, objectMapper, transactionManager, service);
		}

		/**
		 * Takes BranefWebhookNotificacaoService in place of CTBIntegracaoContabilService.
		 */
		@Bean
		public BranefPagamentoConfirmadoConsumer branefPagamentoConfirmadoConsumer(
				final List<OutBoxBeforeProcessHook> beforeHooks,
				final ObjectMapper objectMapper,
				final PlatformTransactionManager transactionManager,
				final BranefWebhookNotificacaoService service
		) {
			return new BranefPagamentoConfirmadoConsumer(beforeHooks, objectMapper, transactionManager, service);
		}
	}
}
