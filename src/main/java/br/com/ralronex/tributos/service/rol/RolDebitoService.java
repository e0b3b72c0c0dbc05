/*
 * Read-only Spring service for RolDebito records keyed by RolDebitoId, inheriting all behaviour
 * from ReadOnlyService.
 */
package br.com.ralronex.tributos.service.rol;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.rol.RolDebito;
import br.com.ralronex.tributos.domain.rol.RolDebitoId;

import org.springframework.stereotype.Service;

@Service
public class RolDebitoService extends ReadOnlyService<RolDebito, RolDebitoId> {

}
