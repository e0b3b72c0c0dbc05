/*
 * REST resource for MotivoDesconto under /api/motivosdesconto, inheriting every endpoint and its
 * behaviour from CrudResource with Long ids.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.MotivoDesconto;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/motivosdesconto")
public class MotivoDescontoResource extends CrudResource<MotivoDesconto, Long> {
}
