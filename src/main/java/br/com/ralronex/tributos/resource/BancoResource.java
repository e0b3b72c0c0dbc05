/*
 * Publishes the endpoints inherited from CrudResource for Banco entities with Long ids under
 * /api/bancos, and declares none of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Banco;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bancos")
public class BancoResource extends CrudResource<Banco, Long> {
}
