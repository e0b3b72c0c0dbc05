/*
 * Exposes RolDebito records read-only under /api/rol-debito, keyed by RolDebitoId. Every endpoint
 * comes from the inherited ReadOnlyResource, and none are added here.
 */
package br.com.ralronex.tributos.resource.rol;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.rol.RolDebito;
import br.com.ralronex.tributos.domain.rol.RolDebitoId;

import lombok.NoArgsConstructor;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/rol-debito")
@NoArgsConstructor
public class RolDebitoResource extends ReadOnlyResource<RolDebito, RolDebitoId> {
}
