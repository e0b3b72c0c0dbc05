/*
 * Adds installment operations under /api/debitos-parcela on top of the CRUD endpoints inherited
 * for DebitoParcela, which is keyed by the composite DebitoParcelaId. Two PUT handlers update
 * installments from the same validated DTO, one for a single installment and one that replicates
 * the change across several. A paged search finds debits open for inclusion, and a further PUT
 * records a judicial process. Each handler delegates to DebitoParcelaService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.ProcessoAjuizadoDTO;
import br.com.ralronex.tributos.service.DebitoParcelaService;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitos-parcela")
public class DebitoParcelaResource extends CrudResource<DebitoParcela, DebitoParcelaId> {

    private final DebitoParcelaService debitoParcelaService;

    public DebitoParcelaResource(DebitoParcelaService debitoParcelaService) {
        this.debitoParcelaService = debitoParcelaService;
    }

    @PutMapping("/salvar")
    @Transactional
    public ResponseEntity<DebitoParcela> updateParcela(@RequestBody @Valid DebitoDetalheParcelasDTO debitoDetalheParcelasDTO) {
        return ResponseEntity.ok(debitoParcelaService.updateParcela(debitoDetalheParcelasDTO));
    }

    /**
     * Same DTO as /salvar, but the service returns the list of every installment it changed, all
     * under one transaction.
     */
    @PutMapping("/replicar-parcelas")
    @Transactional
    public ResponseEntity<List<DebitoParcela>> updateParcelas(@RequestBody @Valid DebitoDetalheParcelasDTO debitoDetalheParcelasDTO) {
        return ResponseEntity.ok(debitoParcelaService.updateParcelas(debitoDetalheParcelasDTO));
    }

    /**
     * All three query parameters default to required, so a request without search is rejected
     * before the service is called. Paging comes from the standard Pageable parameters.
     */
    @GetMapping("/debitos-inclusao")
    public ResponseEntity<Page<DebitoParcelaDTO>> findValidDebtsForInclusion(@RequestParam Long tipoCadastro,
                                                                             @RequestParam Long cadastroGeral,
                                                                             @RequestParam String search,
                                                                             Pageable page) {
        return ResponseEntity.ok(debitoParcelaService.findValidDebtsForInclusion(tipoCadastro, cadastroGeral, search, page));
    }

    @PutMapping("/atualizar-processo-judicial")
    public Map<Long, List<Long>> receberProcessoJudicial(@RequestBody ProcessoAjuizadoDTO processo) {
        return debitoParcelaService.atualizarProcessoJudicial(processo);
    }

}
