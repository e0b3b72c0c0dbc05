/*
 * Exposes CNAB240CodigoProtesto under api/cnab240-protesto through the inherited ReadOnlyResource
 * endpoints, keyed by Long, and adds no code of its own.
 */
package br.com.ralronex.tributos.resource.cnab240;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.cnab240.CNAB240CodigoProtesto;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/cnab240-protesto")
public class CNAB240CodigoProtestoResource extends ReadOnlyResource<CNAB240CodigoProtesto, Long> {
}
