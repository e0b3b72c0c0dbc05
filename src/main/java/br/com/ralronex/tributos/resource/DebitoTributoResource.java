/*
 * Serves a read endpoint under /api/debitos-tributos that returns the exemptions linked to one tax
 * debit. The class extends ReadOnlyResource, typed to the exemption entity and its composite id.
 * The GET handler passes the path id directly to the injected service and wraps the DTO list in a
 * 200 response.
 */
package br.com.ralronex.tributos.resource;

import static org.springframework.http.ResponseEntity.ok;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.DebitoTributoIsencao;
import br.com.ralronex.tributos.domain.DebitoTributoIsencaoId;
import br.com.ralronex.tributos.dto.DebitoTributoIsencaoConsultaDTO;
import br.com.ralronex.tributos.service.DebitoTributoIsencaoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitos-tributos")
public class DebitoTributoResource extends ReadOnlyResource<DebitoTributoIsencao, DebitoTributoIsencaoId> {


    /**
     * Set once by Spring through the only constructor and never reassigned afterwards.
     */
    private final DebitoTributoIsencaoService debitoTributoIsencaoService;

    public DebitoTributoResource(final DebitoTributoIsencaoService debitoTributoIsencaoService) {
        this.debitoTributoIsencaoService = debitoTributoIsencaoService;
    }

    /**
     * Spring converts the {id} segment to Long, so a non-numeric segment fails binding before the
     * service is ever called.
     */
    @GetMapping("/{id}/isencoes")
    public ResponseEntity<List<DebitoTributoIsencaoConsultaDTO>> findIsencoesByDebitoTributo(@PathVariable("id") final Long id) {

        return ok().body(debitoTributoIsencaoService.findIsencoesByDebitoTributo(id));
    }
}
