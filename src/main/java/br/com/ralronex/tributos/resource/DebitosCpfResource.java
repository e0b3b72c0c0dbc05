/*
 * Answers debit lookups by CPF under /api/debitos-cpf, either grouped at /agrupados or ungrouped
 * at the base path. Both handlers pass the cpf query value to the injected DebitoCpfService and
 * return its DebitoDTO list with status 200. @CrossOrigin applies Spring's default cross-origin
 * handling to both.
 */
package br.com.ralronex.tributos.resource;

import static org.springframework.http.ResponseEntity.ok;

import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.service.DebitoCpfService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitos-cpf")
@CrossOrigin
public class DebitosCpfResource {

    private final DebitoCpfService debitoCpfService;

    public DebitosCpfResource(final DebitoCpfService debitoCpfService) {
        this.debitoCpfService = debitoCpfService;
    }

    /**
     * Because of the params condition, a request without cpf falls outside this mapping instead of
     * reaching the service with null.
     */
    @GetMapping(path = "/agrupados", params = "cpf")
    public ResponseEntity<List<DebitoDTO>> getDebitosAgrupadosCpf(final String cpf) {

        return ok().body(debitoCpfService.getDebitosAgrupadosCpf(cpf));
    }

    @GetMapping(params = "cpf")
    public ResponseEntity<List<DebitoDTO>> getDebitosCpf(final String cpf) {

        return ok().body(debitoCpfService.getDebitosCpf(cpf));
    }
}
