/*
 * Binds the inherited ReadOnlyResource handlers, typed to IssRegimeEspecialTributacaoXsd with Long
 * ids, under /api/iss-regime-especial-tributacao-xsd; the class adds no handlers and no state.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.mobiliario.IssRegimeEspecialTributacaoXsd;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/iss-regime-especial-tributacao-xsd")
public class IssRegimeEspecialTributacaoXsdResource
		extends ReadOnlyResource<IssRegimeEspecialTributacaoXsd, Long> {

}
