/*
 * Publishes the generic endpoints inherited from CrudResource for MobiliarioPublicidade records
 * under /api/mobiliario-publicidade, and adds nothing of its own.
 */
package br.com.ralronex.tributos.resource.publicidade;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.publicidade.MobiliarioPublicidade;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/mobiliario-publicidade")
public class MobiliarioPublicidadeResource extends CrudResource<MobiliarioPublicidade, Long> {
}
