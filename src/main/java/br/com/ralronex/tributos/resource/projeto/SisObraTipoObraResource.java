/*
 * Registers a REST controller at /api/sisobra-tipo-obra that adds no handlers, exposing only what
 * ReadOnlyResource provides for SisObraTipoObra with Long ids.
 */
package br.com.ralronex.tributos.resource.projeto;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.projeto.SisObraTipoObra;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/sisobra-tipo-obra")
public class SisObraTipoObraResource extends ReadOnlyResource<SisObraTipoObra, Long> {

}
