/*
 * Registers a REST controller at /api/tipo-item-construcao-civil that declares no handlers,
 * relying on CrudResource for TipoItemConstrucaoCivil entities keyed by Long.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.projeto.TipoItemConstrucaoCivil;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-item-construcao-civil")
public class TipoItemConstrucaoCivilResource extends CrudResource<TipoItemConstrucaoCivil, Long> {
}
