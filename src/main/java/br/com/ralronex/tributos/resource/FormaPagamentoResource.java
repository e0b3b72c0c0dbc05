/*
 * Adds two payment-method lookups to the FormaPagamento CRUD endpoints. One returns the methods
 * for a list of installment agreements, falling back to the default method. The other returns the
 * default method alone. Both go through FormaPagamentoService, and both ask for the default by
 * passing Optional.empty().
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.service.FormaPagamentoService;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping(value = "/api/forma-pagamento")
public class FormaPagamentoResource extends CrudResource<FormaPagamento, Long> {

    private final FormaPagamentoService formaPagamentoService;

    public FormaPagamentoResource(FormaPagamentoService formaPagamentoService) {
        this.formaPagamentoService = formaPagamentoService;
    }

    @PostMapping("/parcelamento")
    public ResponseEntity<List<FormaPagamento>> findFormaPagamentoParcelamento(@RequestBody List<Long> parcelamentos) {
        List<FormaPagamento> listFormaPagamento = formaPagamentoService.findFormaPagamentoParcelamento(parcelamentos);
        // When no method is found for the ids, the answer is a one-element list holding the
        // default method rather than an empty list.
        if (listFormaPagamento.isEmpty()) {
            return ResponseEntity.ok(Arrays.asList(formaPagamentoService.findFormaPagamentoPadrao(Optional.empty())));
        }
        // In the non-empty case, the service's list for the same ids is returned with 200.
        return ResponseEntity.ok(formaPagamentoService.findFormaPagamentoParcelamento(parcelamentos));
    }

    @GetMapping("/forma-padrao")
    public ResponseEntity<FormaPagamento> findFormaPagamentoPadrao() {
        // A null default is turned into 404 Not Found; otherwise the answer is 200 with the
        // method.
        return ResponseEntity.ok(Optional.ofNullable(formaPagamentoService.findFormaPagamentoPadrao(Optional.empty())).orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND)));
    }

}
