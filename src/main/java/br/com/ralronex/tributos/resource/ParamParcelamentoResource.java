/*
 * Exposes HTTP endpoints for installment parameter records under /api/paramparcelamento, beside
 * the generic CRUD base it extends. Each handler passes its input to ParamParcelamentoService and
 * wraps the result in a 200 response. Only the citizen update checks its input first: it refuses a
 * body whose id differs from the path id.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.dto.ParamParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroDebitoAbertoDTO;
import br.com.ralronex.tributos.params.FiltroDebitoParams;
import br.com.ralronex.tributos.service.ParamParcelamentoService;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/paramparcelamento")
public class ParamParcelamentoResource extends CrudResource<ParamParcelamento, Long> {

    /**
     * The single collaborator, injected through the constructor; every endpoint in this class
     * delegates to it.
     */
    private final ParamParcelamentoService paramParcelamentoService;

    public ParamParcelamentoResource(final ParamParcelamentoService paramParcelamentoService) {
        this.paramParcelamentoService = paramParcelamentoService;
    }

    /**
     * Takes the filter parameters from the JSON body and returns the list of open-debit DTOs that
     * the service computes for them; this handler stores nothing itself.
     */
    @PostMapping("/teste-filtro-debito")
    public ResponseEntity<List<FiltroDebitoAbertoDTO>> testeFiltroDebito(@RequestBody FiltroDebitoParams params) {
        return ResponseEntity.ok(paramParcelamentoService.testeScriptFiltroDebito(params));
    }

    /**
     * Spring builds the Pageable from the page, size and sort query parameters; the service
     * decides which records go into the returned page.
     */
    @GetMapping("/permissao-usuario")
    public ResponseEntity<Page<ParamParcelamento>> findAllByPermissaoUsuario(Pageable pageable) {
        return ResponseEntity.ok(paramParcelamentoService.findParametrosByPermissaoUsuario(pageable));
    }

    @PutMapping("/{id}/cidadao")
    public ResponseEntity<ParamParcelamentoDTO> updateParametroParcelamentoCidadao(@PathVariable Long id, @RequestBody ParamParcelamentoDTO paramParcelamentoDTO) {
        // The path id and the body id must match. For /5/cidadao, a body id of 5 goes on to the
        // save. A body id of 6, or a missing body id (equals with null is false), returns 400 with
        // an empty body before the service is called.
        if (!id.equals(paramParcelamentoDTO.getId())) {
            return ResponseEntity.badRequest().build();
        }
        return ResponseEntity.ok(paramParcelamentoService.salvarParametroParcelamentoCidadao(paramParcelamentoDTO));
    }

    /**
     * Takes no input and returns a plain list without paging; the service alone selects the
     * records.
     */
    @GetMapping("/disponivel-cidadao")
    public ResponseEntity<List<ParamParcelamento>> findByDisponivelCidadao() {
        return ResponseEntity.ok(paramParcelamentoService.findByDisponivelCidadao());
    }

}
