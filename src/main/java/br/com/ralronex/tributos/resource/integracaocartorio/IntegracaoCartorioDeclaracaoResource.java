/*
 * Serves read-only HTTP endpoints for notary declarations. A paged listing with an optional text
 * filter and a detail view both go to the declaration service. Five lookup endpoints return the
 * option lists of the notary enums straight from their static ENUM_VALUES holders, without
 * touching the service. Every handler wraps its result in a 200 response.
 */
package br.com.ralronex.tributos.resource.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.tributos.dto.integracaocartorio.IntegracaoCartorioDeclaracaoResumoDTO;
import br.com.ralronex.tributos.dto.integracaocartorio.IntegracaoCartorioDeclaracaoViewDTO;
import br.com.ralronex.tributos.enums.integracaocartorio.DestinacaoCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.FormaPagamentoCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoDeclaracaoCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoOperacaoImobiliariaCartorio;
import br.com.ralronex.tributos.enums.integracaocartorio.TipoServicoCartorio;
import br.com.ralronex.tributos.service.integracaocartorio.IntegracaoCartorioDeclaracaoService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/api/integracao-cartorio-declaracao")
public class IntegracaoCartorioDeclaracaoResource {

    private final IntegracaoCartorioDeclaracaoService service;

    /**
     * An absent search parameter arrives as an empty string rather than null, so the service
     * always gets a non-null filter. Page, size and sort come from the query parameters Spring
     * binds into Pageable.
     */
    @GetMapping
    public ResponseEntity<Page<IntegracaoCartorioDeclaracaoResumoDTO>> findAll(
            @RequestParam(required = false, defaultValue = "") String search,
            Pageable pageable) {
        return ResponseEntity.ok(service.findAll(search, pageable));
    }

    @GetMapping("/{id}")
    public ResponseEntity<IntegracaoCartorioDeclaracaoViewDTO> findById(@PathVariable Long id) {
        // The id is bound from the path, so a non-numeric segment fails conversion to Long before
        // the service is called.
        return ResponseEntity.ok(service.findById(id));
    }

    @GetMapping("/tipos-servico")
    public ResponseEntity<List<EnumValue<TipoServicoCartorio, String>>> findTiposServico() {
        // This list and the four below are read from each enum's prebuilt ENUM_VALUES. Each
        // returns that enum's value/label entries without any service or database call.
        return ResponseEntity.ok(TipoServicoCartorio.ENUM_VALUES.getListValues());
    }

    @GetMapping("/tipos-declaracao")
    public ResponseEntity<List<EnumValue<TipoDeclaracaoCartorio, String>>> findTiposDeclaracao() {
        return ResponseEntity.ok(TipoDeclaracaoCartorio.ENUM_VALUES.getListValues());
    }

    @GetMapping("/tipos-operacao-imobiliaria")
    public ResponseEntity<List<EnumValue<TipoOperacaoImobiliariaCartorio, String>>> findTiposOperacaoImobiliaria() {
        return ResponseEntity.ok(TipoOperacaoImobiliariaCartorio.ENUM_VALUES.getListValues());
    }

    @GetMapping("/formas-pagamento")
    public ResponseEntity<List<EnumValue<FormaPagamentoCartorio, String>>> findFormasPagamento() {
        return ResponseEntity.ok(FormaPagamentoCartorio.ENUM_VALUES.getListValues());
    }

    @GetMapping("/destinacoes")
    public ResponseEntity<List<EnumValue<DestinacaoCartorio, String>>> findDestinacoes() {
        return ResponseEntity.ok(DestinacaoCartorio.ENUM_VALUES.getListValues());
    }
}
