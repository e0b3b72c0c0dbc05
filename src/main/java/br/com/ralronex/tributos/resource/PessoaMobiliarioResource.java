/*
 * Exposes PessoaMobiliario entities under /api/pessoa-mobiliario with Long ids. It relies entirely
 * on the inherited CrudResource handlers and adds no endpoints of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.PessoaMobiliario;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pessoa-mobiliario")
public class PessoaMobiliarioResource extends CrudResource<PessoaMobiliario, Long> {

}
