/*
 * Offers two POST search endpoints over CadastroGeralGov records. The first turns the raw request
 * body into an RSQL JPA Specification, using the injected EntityManager. It then queries the
 * repository directly and returns entity pages. The v2 endpoint takes a structured filter and
 * delegates to GovDigitalService, which returns list-item DTOs instead of entities. POST is used
 * so that the search criteria travel in the body.
 */
package br.com.ralronex.tributos.resource.govdigital;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.tributos.domain.govdigital.CadastroGeralGov;
import br.com.ralronex.tributos.dto.govdigital.CadastroGeralGovListItem;
import br.com.ralronex.tributos.dto.govdigital.CadastroGeralGovSearchFilter;
import br.com.ralronex.tributos.repository.govdigital.CadastroGeralGovRepository;
import br.com.ralronex.tributos.service.govdigital.GovDigitalService;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/gov-digital")
public class GovDigitalResource {

    private final CadastroGeralGovRepository cadastroGeralGovRepository;

    private final EntityManager em;

    private final GovDigitalService govDigitalService;

    /**
     * The whole request body is read as the RSQL text, and a missing body is passed on to
     * RsqlUtils as null.
     */
    @RequestMapping(method = RequestMethod.POST, value = "/cadastro-geral/search")
    public ResponseEntity<Page<CadastroGeralGov>> findAll(@RequestBody(required = false) String search,
                                                          Pageable pageable) {
        final Specification<CadastroGeralGov> spec = RsqlUtils.createSpecFrom(em, search);
        return ResponseEntity.ok(cadastroGeralGovRepository.findAll(spec, pageable));
    }

    @PostMapping("/cadastro-geral/search/v2")
    public ResponseEntity<Page<CadastroGeralGovListItem>> searchV2(
            @RequestBody(required = false) CadastroGeralGovSearchFilter filter,
            Pageable pageable) {
        // When no body is sent, the code substitutes a filter whose six components are all null.
        // This lets the accessor calls below run instead of throwing NullPointerException on a
        // null filter.
        final CadastroGeralGovSearchFilter searchFilter = filter != null
                ? filter
                : new CadastroGeralGovSearchFilter(null, null, null, null, null, null);
        // The filter components are passed by position, so this order must stay in step with the
        // parameter order of searchV2.
        return ResponseEntity.ok(govDigitalService.searchV2(
                searchFilter.idCadastroGeral(),
                searchFilter.cnpjCpf(),
                searchFilter.tipoCadastro(),
                searchFilter.cadastroGeral(),
                searchFilter.inscricaoCadastral(),
                searchFilter.searchRsql(),
                pageable
        ));
    }
}
