/*
 * Exposes CNAB240Aceite under api/cnab240-aceite through the inherited ReadOnlyResource endpoints,
 * keyed by a String rather than a Long.
 */
package br.com.ralronex.tributos.resource.cnab240;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.cnab240.CNAB240Aceite;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/cnab240-aceite")
public class CNAB240AceiteResource extends ReadOnlyResource<CNAB240Aceite, String> {
}
