/*
 * Resolves the tenant named by an outbox event's key and sets it on the current thread before the
 * consumer processes the event. An unknown or inactive tenant makes process return false, so
 * BaseConsumer skips the event without failing it. A found, active tenant is stored in
 * TenantContextHolder, and its id goes into HeaderContextHolder as X-FORWARDED-HOST.
 */
package br.com.ralronex.outbox.hook;

import br.com.ralronex.core.context.HeaderContextHolder;
import br.com.ralronex.multitenant.client.TenantClient;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.outbox.domain.OutboxEvent;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@RequiredArgsConstructor
public class TenantBeforeProcessHook implements OutBoxBeforeProcessHook {

    private final TenantClient tenantClient;

    @Override
    public boolean process(OutboxEvent event, Map<String, Object> headers) throws OutBoxHookException {
        // The reset runs before any return, so it also happens when the event is then skipped.
        TenantContextHolder.resetTenant();

        // The event key is the tenant id that is looked up.
        String tenantId = event.getKey();

        log.debug("Recebendo mensagem para o tenant [{}]", tenantId);

        Optional<Tenant> tenant = tenantClient.getTenant(tenantId);

        if (!tenant.isPresent()) {
            log.warn("Tenant com id [{}] não foi encontrado", tenantId);
            return false;
        }

        Tenant tenantValue = tenant.get();

        if (!tenantValue.isAtivo()) {
            log.warn("Tenant com id [{}] não está ativo. A mensagem será ignorada", tenantId);
            return false;
        }

        // This replaces the holder's headers with a one-entry map; BaseConsumer later copies the
        // message headers into a map of its own and adds this entry to them.
        Map<String, String> headerValues = Collections.singletonMap("X-FORWARDED-HOST", tenantValue.getId());
        HeaderContextHolder.setHeaders(headerValues);

        TenantContextHolder.setTenant(tenantValue);
        log.debug("O tenant [{}] foi resolvido com sucesso", tenantId);

        return true;
    }


}
