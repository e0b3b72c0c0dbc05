/*
 * Exposes CNAB240TipoServico under api/cnab240-tipo-servico through the inherited ReadOnlyResource
 * endpoints, keyed by Long, and adds no code of its own.
 */
package br.com.ralronex.tributos.resource.cnab240;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.cnab240.CNAB240TipoServico;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/cnab240-tipo-servico")
public class CNAB240TipoServicoResource extends ReadOnlyResource<CNAB240TipoServico, Long> {
}
