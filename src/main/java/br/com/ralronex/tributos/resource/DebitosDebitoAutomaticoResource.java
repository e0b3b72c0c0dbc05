/*
 * Lists, under /api/debitos-debitoautomatico, the debits that
 * DebitoAutomaticoService.getDebitosPassiveisDebitosAutomatico returns for the registry given by
 * tipoCadastro and cadastroGeral. Those query values are bound into a CadastroGeralParams object,
 * and the list comes back with status 200. @CrossOrigin adds Spring's default cross-origin
 * handling.
 */
package br.com.ralronex.tributos.resource;

import static org.springframework.http.ResponseEntity.ok;

import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.DebitoAutomaticoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitos-debitoautomatico")
@CrossOrigin
public class DebitosDebitoAutomaticoResource {

    private final DebitoAutomaticoService debitoDebitoAutomaticoService;

    public DebitosDebitoAutomaticoResource(final DebitoAutomaticoService debitoDebitoAutomaticoService) {
        this.debitoDebitoAutomaticoService = debitoDebitoAutomaticoService;
    }

    /**
     * A request missing either parameter does not match this handler, so the service never
     * receives a partially filled params object.
     */
    @GetMapping(params = {"tipoCadastro", "cadastroGeral"})
    public ResponseEntity<List<DebitoAutomaticoDTO>> getDebitosDebitoAutomatico(final CadastroGeralParams params) {

        return ok().body(debitoDebitoAutomaticoService.getDebitosPassiveisDebitosAutomatico(params));
    }
}
