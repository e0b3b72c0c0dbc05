/*
 * Publishes TipoSituacaoMobiliario records with Long ids through the CrudResource endpoints,
 * mapped at /tipos-situacaomobiliario without the /api prefix.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoSituacaoMobiliario;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/tipos-situacaomobiliario")
public class TipoSituacaoMobiliarioResource extends CrudResource<TipoSituacaoMobiliario, Long> {

}
