/*
 * REST endpoints for debts. They come on top of the generic CRUD that CrudResource inherits for
 * Divida with a Long id. Most of them list a debt's tributes, payment forms and debt-tribute
 * links, or search debts by fiscal year with RSQL filters, and delegate to one of five injected
 * services. Two endpoints do more work here: payment-form validation loads the payment form before
 * building and checking the entity, and the summary turns a missing debt into 404. The mirror
 * preview endpoint returns the DividaTributo rows built by DividaTributoEspelhoService for a given
 * exercicio.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.acrescimo.DividaFormaPagamentoDTO;
import br.com.ralronex.tributos.service.DividaFormaPagamentoService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.DividaTributoEspelhoService;
import br.com.ralronex.tributos.service.DividaTributoService;
import br.com.ralronex.tributos.service.FormaPagamentoService;

import java.util.List;
import java.util.Objects;

import javax.persistence.EntityNotFoundException;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/divida")
public class DividaResource extends CrudResource<Divida, Long> {

    private final DividaTributoService dividaTributoService;
    private final FormaPagamentoService formaPagamentoService;
    private final DividaService dividaService;
    private final DividaFormaPagamentoService dividaFormaPagamentoService;
    private final DividaTributoEspelhoService dividaTributoEspelhoService;

    public DividaResource(DividaTributoService dividaTributoService,
            FormaPagamentoService formaPagamentoService,
            DividaService dividaService,
            DividaFormaPagamentoService dividaFormaPagamentoService,
            DividaTributoEspelhoService dividaTributoEspelhoService) {
        this.dividaTributoService = dividaTributoService;
        this.formaPagamentoService = formaPagamentoService;
        this.dividaService = dividaService;
        this.dividaFormaPagamentoService = dividaFormaPagamentoService;
        this.dividaTributoEspelhoService = dividaTributoEspelhoService;
    }

    @GetMapping(value = "/{id}/tributos")
    public ResponseEntity<Page<Tributo>> searchDeclaracoesITBIByRequerente(@PathVariable Long id, @RequestParam(required = false, defaultValue = "") String search,
                                                                           Pageable pageable) {
        return ResponseEntity.ok(dividaTributoService.findTributosByDividaIdAndRsql(id, search, pageable));
    }

    @GetMapping(value = "/{id}/formasPagamento")
    public ResponseEntity<Page<FormaPagamento>> searchFormasPagamento(@PathVariable Long id, @RequestParam(required = false, defaultValue = "") String search,
                                                                      Pageable pageable) {
        return ResponseEntity.ok(dividaFormaPagamentoService.findFormasPagamentoByDividaIdAndRsql(id, search, pageable));
    }

    @GetMapping(value = "/{id}/divida-tributos")
    public ResponseEntity<List<DividaTributo>> getDividaTributo(@PathVariable Long id) {
        return ResponseEntity.ok(dividaTributoService.findAllByDivida(id));
    }

    @GetMapping(value = "/{id}/divida-tributos/search")
    public ResponseEntity<Page<DividaTributo>> searchDividaTributo(@PathVariable Long id,
                                                                   @RequestParam(value = "search", required = false) String search,
                                                                   Pageable pageable) {

        return ResponseEntity.ok(dividaTributoService.findByDividaIdAndRsql(id, search, pageable));
    }

    @PostMapping(value = "/valida-forma-pagamento")
    public ResponseEntity<Void> validaFormaPagamentoWeb(@RequestBody DividaFormaPagamentoDTO dividaFormaPagamento) {
        FormaPagamento formaPagamento = formaPagamentoService.findOne(dividaFormaPagamento.getFormaPagamento());
        // findOne may give null for an unknown id. That case becomes EntityNotFoundException
        // naming the requested id, so the validation below is never reached with a missing form.
        if (Objects.isNull(formaPagamento)) {
            throw new EntityNotFoundException(String.format("Forma de pagamento %d não encontrada.", dividaFormaPagamento.getFormaPagamento()));
        }

        // Must come before toEntity so the built entity carries the loaded FormaPagamento and not
        // only its id.
        dividaFormaPagamento.setFormaPagamentoEntity(formaPagamento);
        dividaFormaPagamento.toEntity().validaFormaPagamentoWeb();
        return ResponseEntity.ok().build();
    }

    @GetMapping(value = "/search")
    public ResponseEntity<Page<Divida>> findDividaByExercicioAtualAndRsql(@RequestParam String search, Pageable pageable) {
        return ResponseEntity.ok(dividaService.findDividaByExercicioAtualAndRsql(search, pageable));
    }

    @GetMapping(value = "/search/exercicio/{exercicio}")
    public ResponseEntity<Page<Divida>> findDividaByExercicioAndRsql(@PathVariable Long exercicio, @RequestParam(defaultValue = "") String search, Pageable pageable) {
        return ResponseEntity.ok(dividaService.findDividaByExercicioAndRsql(exercicio, search, pageable));
    }

    @GetMapping(value = "/exercicios")
    public ResponseEntity<List<Long>> findExercicios() {
        return ResponseEntity.ok(dividaService.findExerciciosDisponiveis());
    }

    @GetMapping(value = "/byExercicioAndTipo/{exercicio}/{tipoDivida}/calculo")
    public ResponseEntity<List<Divida>> findByExercicioAndTipoDividaAndWithScriptCalculo(@PathVariable Long exercicio, @PathVariable String tipoDivida) {
        // The raw path string goes through TipoDivida.fromValue before the query. Unparseable
        // values fail there, not in the service.
        return ResponseEntity.ok(dividaService.findByExercicioAndTipoDividaAndWithScriptCalculo(exercicio, TipoDivida.fromValue(tipoDivida)));
    }

    @GetMapping(path = "/{id}/resumo")
    public ResponseEntity<DividaDTO> getDividaResumo(@PathVariable Long id) {

        // A missing debt becomes ResponseStatusException with NOT_FOUND, so the client gets 404
        // rather than an empty body.
        Divida divida = dividaService.findById(id)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                        String.format("Nāo foi possível encontrar dívida com o id %d", id)));
        return ResponseEntity.ok(DividaDTO.of(divida));
    }

    @GetMapping("/{id}/espelho")
    public ResponseEntity<List<DividaTributo>> previaEspelho(@PathVariable Long id, @RequestParam Long exercicio,
                                                             @RequestParam(required = false) String tributo) {
        return ResponseEntity.ok(dividaTributoEspelhoService.montarPreviaCopiaEspelho(id, exercicio, tributo));
    }
}
