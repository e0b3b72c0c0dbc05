/*
 * Registers a REST controller at /api/sisobra-categoria that adds no handlers, exposing only what
 * ReadOnlyResource provides for SisObraCategoria with Long ids.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.projeto.SisObraCategoria;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/sisobra-categoria")
public class SisObraCategoriaResource extends ReadOnlyResource<SisObraCategoria, Long> {

}
