/*
 * Declares the lookups the program makes against the console service: a client by tenant, module
 * configurations per client, tenant or user, a tenant's configuration, and a user's roles in an
 * entity and module.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.multitenant.domain.Tenant;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

public interface ConsoleClient {

    ClienteDTO findClienteByTenant(String tenant);

    List<ModuloConfigDTO> findModulosByCliente(UUID clienteId);

    /**
     * Returns an Optional where the configuration may be absent, while the ModuloConfigDTO and
     * Tenant lookups below return the value itself, so callers must check it for null.
     */
    Optional<Tenant> getTenantConfig(String tenant, Modulo modulo);

    Optional<Tenant> getTenantConfigByUser(String tenant, Modulo modulo, String idUsuario);

    List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivo(Modulo modulo);

    ModuloConfigDTO findModuloConfigByTenantAndModulo(String tenant, Modulo modulo);

    ModuloConfigDTO findModuloConfigByTenantModuloAndUser(String tenant, Modulo modulo, String idUsuario);

    RolesUsuarioDTO findAllRolesByUsuarioAndEntidadeAndModulo(UUID idUsuario,
                                                              UUID idEntidade,
                                                              Modulo modulo,
                                                              String tenant);

    Tenant findTenantConfig(String tenant);

}
