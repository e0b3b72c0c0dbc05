/*
 * Registers a REST controller at /api/tipo-responsavel that adds no handlers, exposing only what
 * ReadOnlyResource provides for TipoResponsavel.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.projeto.TipoResponsavel;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-responsavel")
public class TipoResponsavelResource extends ReadOnlyResource<TipoResponsavel, Long> {

}
