/*
 * Provides read and cancel endpoints for negativação records under /api/negativacao. Each one
 * delegates to NegativacaoService, except the situation list, which comes straight from the
 * SituacaoNegativacao enum. Listing endpoints take a Spring Pageable, which Spring fills from the
 * request's page, size and sort parameters. The debt listings are limited to the one negativação
 * named by the path id.
 */
package br.com.ralronex.tributos.resource.negativacao;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.tributos.dto.negativacao.DebitosNegativacaoDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.negativacao.SituacaoNegativacao;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/negativacao")
@RequiredArgsConstructor
public class NegativacaoResource {
    private final NegativacaoService negativacaoService;

    /**
     * The optional search text goes to the service unchanged, so it may be null, and the service
     * decides how to filter.
     */
    @GetMapping
    public ResponseEntity<Page<NegativacaoResumoDTO>> findAll(@RequestParam(value = "search", required = false) String search,
                                                              Pageable pageable) {
        return ResponseEntity.ok(negativacaoService.findAll(search, pageable));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<NegativacaoResumoDTO> findResumoById(@PathVariable Long id) {
        return ResponseEntity.ok(negativacaoService.findResumoById(id));
    }

    /**
     * Pages the debts of one negativação and can filter them by search. The debitos-agrupados
     * endpoint below takes no filter and returns grouped rows in the same DTO type.
     */
    @GetMapping("/{id}/debitos")
    public ResponseEntity<Page<DebitosNegativacaoDTO>> findDebitosById(@PathVariable Long id,
                                                                       @RequestParam(value = "search", required = false) String search,
                                                                       Pageable pageable) {
        return ResponseEntity.ok(negativacaoService.findDebitosById(id, search, pageable));
    }

    @GetMapping("/{id}/debitos-agrupados")
    public ResponseEntity<Page<DebitosNegativacaoDTO>> findDebitosAgrupadosById(@PathVariable Long id,
                                                                                Pageable pageable) {
        return ResponseEntity.ok(negativacaoService.findDebitosAgrupadosById(id, pageable));
    }

    /**
     * Served from the static ENUM_VALUES list, without calling the service or reading stored data.
     */
    @GetMapping("/situacoes")
    public ResponseEntity<List<EnumValue<SituacaoNegativacao, String>>> findSituacaoNegativacao() {
        return ResponseEntity.ok(SituacaoNegativacao.ENUM_VALUES.getListValues());
    }

    /**
     * The DELETE verb maps to cancelarNegativacao rather than a plain delete. Success answers 204
     * with an empty body.
     */
    @DeleteMapping("/{id}")
    public ResponseEntity<Void> deleteById(@PathVariable Long id) {
        negativacaoService.cancelarNegativacao(id);
        return ResponseEntity.noContent().build();
    }
}
