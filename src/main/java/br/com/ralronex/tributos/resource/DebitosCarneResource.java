/*
 * Serves three GET debit queries under /api/debitoscarne. Each one delegates to a different
 * injected service and returns that service's list with status 200. Spring picks the handler by
 * path and by which query parameters are present. The base path needs tipoCadastro and
 * cadastroGeral, which are bound into CadastroGeralParams. The grouped view needs the hyphenated
 * tipo-cadastro and cadastro-geral. The payment-form view needs entidade, exercicio, tipoCadastro
 * and cadastroGeral. The handlers share no state beyond the three final service references.
 */
package br.com.ralronex.tributos.resource;

import static org.springframework.http.ResponseEntity.ok;

import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.service.DebitoCarneService;
import br.com.ralronex.tributos.service.DebitoCotaUnicaService;
import br.com.ralronex.tributos.service.ws.AiseDebitosCarneService;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitoscarne")
public class DebitosCarneResource {

    private final DebitoCarneService debitoCarneService;

    private final AiseDebitosCarneService aiseDebitosCarneService;

    private final DebitoCotaUnicaService debitoCotaUnicaService;

    /**
     * Spring injects all three services through this only constructor, and each field is read by
     * exactly one handler.
     */
    public DebitosCarneResource(final DebitoCarneService debitoCarneService,
                                final AiseDebitosCarneService aiseDebitosCarneService,
                                final DebitoCotaUnicaService debitoCotaUnicaService) {
        this.debitoCarneService = debitoCarneService;
        this.aiseDebitosCarneService = aiseDebitosCarneService;
        this.debitoCotaUnicaService = debitoCotaUnicaService;
    }

    /**
     * CadastroGeralParams has no annotation, so Spring fills it from the query string by property
     * name. The params condition only requires that both names are present.
     */
    @GetMapping(params = {"tipoCadastro", "cadastroGeral"})
    public ResponseEntity<List<DebitoCarneAiseDTO>> getDebitosCarne(final CadastroGeralParams params) {

        return ok().body(aiseDebitosCarneService.getDebitosCarneAise(params));
    }

    /**
     * These parameter names are hyphenated, unlike the other handlers. A call to this path using
     * tipoCadastro and cadastroGeral matches no mapping.
     */
    @GetMapping(value = "/agrupado-forma-pagamento", params = {"tipo-cadastro", "cadastro-geral"})
    public ResponseEntity<List<DebitoAgrupadoPorFormaPagamentoDTO>> findAllAgrupadoFormaPagamento(@RequestParam("tipo-cadastro") final Long tipoCadastroId,
                                                                                                  @RequestParam("cadastro-geral") final Long cadastroGeralId) {

        return ok(debitoCotaUnicaService.buscaDebitosAgrupadosPorFormaPagamentoDisponivelWeb(tipoCadastroId, cadastroGeralId));
    }

    /**
     * The params condition requires all four values, which are passed positionally in the order
     * entidade, exercicio, tipoCadastro, cadastroGeral. That order must stay aligned with the
     * service method's arguments.
     */
    @GetMapping(value = "/com-forma-pagamento", params = {"entidade", "exercicio", "tipoCadastro", "cadastroGeral"})
    public ResponseEntity<List<DebitoCarneDTO>> getDebitosCarneComFormaPagamento(@RequestParam("entidade") final Long entidadeId,
                                                                                     @RequestParam("exercicio") final Long exercicio,
                                                                                     @RequestParam("tipoCadastro") final Long tipoCadastroId,
                                                                                     @RequestParam("cadastroGeral") final Long cadastroGeralId) {

        return ok(debitoCarneService.getDebitosCarneComFormasPagamento(entidadeId, exercicio, tipoCadastroId, cadastroGeralId));
    }
}
