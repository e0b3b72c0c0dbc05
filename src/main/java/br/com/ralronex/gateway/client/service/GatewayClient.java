/*
 * Contract for looking up tenants: one by identifier, which may be absent, or all active tenants
 * of a module.
 */
package br.com.ralronex.gateway.client.service;

import br.com.ralronex.gateway.dto.Modulo;
import br.com.ralronex.gateway.dto.Tenant;

import java.util.List;
import java.util.Optional;

@Deprecated
public interface GatewayClient {

    Optional<Tenant> findTenant(String identifier);
    List<Tenant> findAllAtivos(Modulo modulo);
}
