/*
 * Registers a REST controller at /api/sisobra-destinacao that adds no handlers, exposing only what
 * ReadOnlyResource provides for SisObraDestinacao with Long ids.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.projeto.SisObraDestinacao;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/sisobra-destinacao")
public class SisObraDestinacaoResource extends ReadOnlyResource<SisObraDestinacao, Long> {

}
