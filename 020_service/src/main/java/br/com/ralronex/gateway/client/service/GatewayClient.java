/*
 * Looks up tenants: one by its identifier, possibly absent, or every active one for a module.
 */
package br.com.ralronex.gateway.client.service;

import br.com.ralronex.gateway.dto.Modulo;
import br.com.ralronex.gateway.dto.Tenant;

import java.util.List;
import java.util.Optional;

public interface GatewayClient {

    Optional<Tenant> findTenant(String identificador);

    List<Tenant> findAllAtivos(Modulo modulo);

}
