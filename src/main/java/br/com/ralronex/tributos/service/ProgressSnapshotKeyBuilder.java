package br.com.ralronex.tributos.service;

import br.com.ralronex.multitenant.filter.TenantContextHolder;

/**
 * Constrói a chave de progresso, no formato
 * {@code {tenantId}:{routineSlug}:progress:{executionId}}.
 *
 * <p>Quando não há tenant no contexto, a chave é construída sem o prefixo: {@code {routineSlug}:progress:{executionId}}.
 */
public final class ProgressSnapshotKeyBuilder {

    private static final String SUFFIX = ":progress:";

    private ProgressSnapshotKeyBuilder() {
    }

    /**
     * Example: tenant "t1", slug "rotina" and execution 7 give "t1:rotina:progress:7". Without a
     * tenant the key is "rotina:progress:7".
     */
    public static String build(String routineSlug, Long executionId) {
        String tenantSegment = TenantContextHolder.getTenantId()
            .map(id -> id + ":")
            .orElse("");

        return tenantSegment + routineSlug + SUFFIX + executionId;
    }
}
