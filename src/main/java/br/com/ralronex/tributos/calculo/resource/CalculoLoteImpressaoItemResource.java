/*
 * Provides endpoints for one item of a print batch: generating its carnê and returning the PDF,
 * fetching the PDF of a carnê generated earlier, and deleting the carnê. Generation and deletion
 * go through CalculoLoteImpressaoItemService inside a Spring transaction. PDF content comes from
 * AisePdfService and is wrapped in ImpressaoDTO before it is returned. Printing refuses items
 * whose CalculoCadastro has no carnê number yet.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoItemDTO;
import br.com.ralronex.tributos.calculo.service.CalculoLoteImpressaoItemService;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.ws.AisePdfService;

import java.util.Objects;

import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/itens-lote-impressao")
public class CalculoLoteImpressaoItemResource extends ReadOnlyResource<CalculoLoteImpressaoItem, Long> {

    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;

    /**
     * Source of the PDF content for both the generation and the print endpoint.
     */
    private final AisePdfService aisePdfService;

    public CalculoLoteImpressaoItemResource(final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService, AisePdfService aisePdfService) {
        this.calculoLoteImpressaoItemService = calculoLoteImpressaoItemService;
        this.aisePdfService = aisePdfService;
    }

    /**
     * One transaction covers both the generation and the PDF fetch, so a runtime exception while
     * fetching also rolls back the database work of the generation.
     */
    @Transactional
    @PostMapping("/{id}/gerar-carne/{codigoModeloBloquetoSemRegistro}")
    public ResponseEntity<ImpressaoDTO> gerarCarne(@PathVariable final Long id,
                                                   @PathVariable final Long codigoModeloBloquetoSemRegistro) {
        // The carnê reference on the returned DTO is what is handed to fetchCarne in the next
        // step.
        final CalculoLoteImpressaoItemDTO dto =
            calculoLoteImpressaoItemService.gerarCarneManual(id, codigoModeloBloquetoSemRegistro);
        return ResponseEntity.ok(ImpressaoDTO.from(aisePdfService.fetchCarne(dto.getCarne())));
    }

    @GetMapping(value = "/{id}/imprimir-carne")
    public ResponseEntity<ImpressaoDTO> imprimirCarne(@PathVariable final Long id) {
        final CalculoLoteImpressaoItem calculoLoteImpressaoItem = calculoLoteImpressaoItemService.findItemById(id);
        final CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();

        // Guard against items never given a carnê: without a number there is nothing to fetch, so
        // a validation error is raised instead of calling the PDF service with null.
        if (Objects.isNull(calculoCadastro.getNumeroCarne())) {
            throw new EloValidationException("Este item ainda não possui carnê gerado.");
        }

        // The PDF is located by the carnê number together with its exercise, both read from the
        // item's CalculoCadastro.
        return ResponseEntity.ok(ImpressaoDTO.from(
            aisePdfService.fetchCarneComExercicio(calculoCadastro.getNumeroCarne(), calculoCadastro.getExercicioCarne())));
    }

    /**
     * Deletion runs in a transaction and answers 204 No Content, unlike the other endpoints here,
     * which answer 200 with a body.
     */
    @Transactional
    @DeleteMapping("/{id}/excluir-carne")
    public ResponseEntity<Void> excluirCarne(@PathVariable final Long id) {
        calculoLoteImpressaoItemService.deleteCarne(id);
        return ResponseEntity.noContent().build();
    }
}
