/*
 * Handles REST endpoints under /api/lotes-geracao for calculation generation batches: creating a
 * batch from a validated DTO, searching fields for a mass edit type, and returning a summary of
 * one batch. Creation and field search delegate to CalculoGeracaoLoteService. The summary endpoint
 * looks the entity up through the same service and maps it to a DTO itself.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteDTO;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.calculo.service.CalculoGeracaoLoteService;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lotes-geracao")
public class CalculoGeracaoLoteResource extends ReadOnlyResource<CalculoGeracaoLote, Long> {

    /**
     * Injected through the constructor and shared by all three handlers.
     */
    private final CalculoGeracaoLoteService calculoGeracaoLoteService;

    public CalculoGeracaoLoteResource(CalculoGeracaoLoteService calculoGeracaoLoteService) {
        this.calculoGeracaoLoteService = calculoGeracaoLoteService;
    }

    @PostMapping
    public ResponseEntity<CalculoGeracaoLoteDTO> createConfiguracaoLote(
        @RequestBody @Valid final CalculoGeracaoLoteDTO calculoGeracaoLoteDTO) {
        return ResponseEntity.ok(calculoGeracaoLoteService.createConfiguracaoAndLote(calculoGeracaoLoteDTO));
    }

    /**
     * Only search is required; when tabela or tipo are absent they reach the service as null.
     * Spring binds tipo from its text to the TipoEdicaoEmMassa enum, so a value matching no
     * constant fails binding before this method runs.
     */
    @GetMapping("/search")
    public ResponseEntity<List<CampoDetalheDTO>> searchCampos(
        @RequestParam final String search,
        @RequestParam(value = "tabela", required = false) final String tabela,
        @RequestParam(value = "tipo", required = false) final TipoEdicaoEmMassa tipo) {

        return ResponseEntity.ok(calculoGeracaoLoteService.searchCampos(search, tabela, tipo));
    }

    /**
     * findById returns an Optional; an empty one becomes RestException.notFound, otherwise the
     * entity is mapped with CalculoGeracaoLoteDTO.of.
     */
    @GetMapping("/{id}/resumo")
    public ResponseEntity<CalculoGeracaoLoteDTO> getResumo(@PathVariable final Long id) {
        final var calculoGeracaoLote = calculoGeracaoLoteService
            .findById(id).orElseThrow(RestException::notFound);
        return ResponseEntity.ok(CalculoGeracaoLoteDTO.of(calculoGeracaoLote));
    }
}
