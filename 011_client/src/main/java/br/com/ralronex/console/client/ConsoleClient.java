/*
 * Declares the read-only lookups the program makes against a remote console service: clients by id
 * or tenant, their module configurations, a user's roles for an entity and module, and users
 * singly or paged. Callers depend only on this contract, so another implementation can be swapped
 * in.
 */
package br.com.ralronex.console.client;

import br.com.ralronex.console.dto.ClienteDTO;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.console.dto.ModuloConfigDTO;
import br.com.ralronex.console.dto.RolesUsuarioDTO;
import br.com.ralronex.console.dto.UsuarioDTO;
import br.com.ralronex.console.utils.Page;

import java.util.List;
import java.util.UUID;

public interface ConsoleClient {

	ClienteDTO findClienteById(UUID clienteId);

	ClienteDTO findClienteByTenant(String tenant);

	List<ModuloConfigDTO> findModulosByCliente(UUID clienteId);

	ModuloConfigDTO findModuloConfigByTenantAndModulo(String tenant, Modulo modulo);

	ModuloConfigDTO findModuloConfigByTenantModuloAndUser(String tenant, Modulo modulo, String idUsuario);

	List<ModuloConfigDTO> findAllModuloConfigByModuloAndClienteAtivo(Modulo modulo);

	RolesUsuarioDTO findAllRolesByUsuarioAndEntidadeAndModulo(UUID idUsuario, UUID idEntidade, Modulo modulo);

	UsuarioDTO findUsuarioById(UUID idUsuario);

	/**
	 * page, size and showDisable are boxed, but the implementation converts each one with
	 * toString(), so callers must pass non-null values.
	 */
	Page<UsuarioDTO> findAllUsuarios(String search, Long page, Long size, Boolean showDisable);

}
