/*
 * Adds a GET handler at api/cnae-secao/all next to the handlers inherited from ReadOnlyResource
 * for CnaeSecao with Long ids. It returns the list from CnaeSecaoService.findAll with status 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.CnaeSecao;
import br.com.ralronex.tributos.service.CnaeSecaoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/cnae-secao")
public class CnaeSecaoResource extends ReadOnlyResource<CnaeSecao, Long> {

    /**
     * Set only in the constructor, which Spring uses for injection because it is the only
     * constructor.
     */
    private CnaeSecaoService cnaeSecaoService;

    public CnaeSecaoResource(CnaeSecaoService cnaeSecaoService) {
        this.cnaeSecaoService = cnaeSecaoService;
    }

    @GetMapping("/all")
    public ResponseEntity<List<CnaeSecao>> findAll() {
        // The list is returned as the body with no paging.
        return ResponseEntity.ok(cnaeSecaoService.findAll());
    }
}
