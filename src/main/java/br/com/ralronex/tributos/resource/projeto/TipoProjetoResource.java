/*
 * Registers a REST controller at /api/tipo-projeto that adds no handlers, exposing only what
 * ReadOnlyResource provides for TipoProjeto.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.projeto.TipoProjeto;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipo-projeto")
public class TipoProjetoResource extends ReadOnlyResource<TipoProjeto, Long> {

}
