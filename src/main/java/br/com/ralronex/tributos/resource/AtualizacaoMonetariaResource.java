/*
 * Combines the read-only endpoints inherited from ReadOnlyResource with endpoints that start
 * Spring Batch jobs, plus paged queries over items and totals. Batch reajuste first creates a
 * LoteParcelamentoReajuste through LoteParcelamentoReajusteService and then hands that record to
 * LoteReajusteParcelamentoJobStarter. Reprocessing looks up a stored lote and passes it to the
 * same starter. The monthly and reversal endpoints pass validated parameter DTOs straight to their
 * own job starters. Item and total queries go to AtualizacaoMonetariaService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.dto.AtualizacaoMonetariaSearchDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaItemDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.EstornoAtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.FiltroItensAtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.TotalizadorAtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.parcelamento.AtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.exception.LoteParcelamentoReajusteNotFoundException;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AtualizacaoMonetariaService;
import br.com.ralronex.tributos.service.LoteParcelamentoReajusteService;
import br.com.ralronex.tributos.service.batch.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoJobStarter;
import br.com.ralronex.tributos.service.batch.atualizacaomonetariaparcelamento.EstornoAtualizacaoMonetariaParcelamentoJobStarter;
import br.com.ralronex.tributos.service.parcelametoreajuste.LoteReajusteParcelamentoJobStarter;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/atualizacao-monetaria")
@AllArgsConstructor
public class AtualizacaoMonetariaResource extends ReadOnlyResource<AtualizacaoMonetaria, Long> {

    private final LoteParcelamentoReajusteService loteParcelamentoReajusteService;
    private final LoteReajusteParcelamentoJobStarter loteReajusteParcelamentoJobStarter;
    private final AtualizacaoMonetariaParcelamentoJobStarter atualizacaoMonetariaParcelamentoJobStarter;
    private final EstornoAtualizacaoMonetariaParcelamentoJobStarter estornoAtualizacaoMonetariaParcelamentoJobStarter;
    private final AtualizacaoMonetariaService atualizacaoMonetariaService;

    @GetMapping("/search")
    public ResponseEntity<Page<AtualizacaoMonetariaSearchDTO>> findByRsql(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable
    ) {
        // Returns AtualizacaoMonetariaSearchDTO rather than entities. An absent search parameter
        // reaches findByRsqlFilter as null.
        return ResponseEntity.ok(atualizacaoMonetariaService.findByRsqlFilter(search, pageable));
    }

    @PostMapping(path = "/atualizar/loteReajuste")
    public ResponseEntity<Void> reajustarParcelamentoLote(@RequestBody AtualizacaoMonetariaDTO request)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {

        // The service call that creates the lote, recording the caller's preferred username,
        // completes before startJob runs. If startJob then throws one of the declared Spring Batch
        // exceptions, the exception propagates out of the endpoint with the lote already created.
        // This body has no @Valid, so no bean validation runs.
        UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        LoteParcelamentoReajuste parcelamentoReajuste = loteParcelamentoReajusteService
                .createLoteParcelamentoReajuste(request, user.getPreferredUsername());

        loteReajusteParcelamentoJobStarter.startJob(parcelamentoReajuste);
        return ResponseEntity.accepted().build();
    }

    @PostMapping("/reprocessar-parcelamento/{loteParcelamentoReajusteId}")
    public ResponseEntity<Void> reprocessarAjusteMonetarioParcelamento(
            @PathVariable Long loteParcelamentoReajusteId)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {

        // Reprocessing creates no new lote: it reuses the stored one. An unknown id raises
        // LoteParcelamentoReajusteNotFoundException before any job is launched.
        var loteParcelamentoReajuste = loteParcelamentoReajusteService.findById(loteParcelamentoReajusteId)
                .orElseThrow(() -> new LoteParcelamentoReajusteNotFoundException(loteParcelamentoReajusteId));
        loteReajusteParcelamentoJobStarter.startJob(loteParcelamentoReajuste);
        return ResponseEntity.accepted().build();
    }

    @PostMapping("/mensal")
    public ResponseEntity<Void> startAtualizacaoMensalJob(@RequestBody @Valid AtualizacaoMonetariaParcelamentoParams params) throws Exception {
        // The validated params go straight to the job starter. This endpoint answers 204 No
        // Content, whereas the lote endpoints answer 202 Accepted. Any exception from startJob
        // propagates, because the method declares throws Exception.
        atualizacaoMonetariaParcelamentoJobStarter.startJob(params);
        return ResponseEntity.noContent().build();
    }

    @PostMapping("/estornar")
    public ResponseEntity<Void> startEstornoAtualizacaoMensalJob(@RequestBody @Valid EstornoAtualizacaoMonetariaParcelamentoParams params) throws Exception {
        // Reversal mirrors the monthly endpoint: bean-validated params, its own job starter, and
        // 204 on return.
        estornoAtualizacaoMonetariaParcelamentoJobStarter.startJob(params);
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<AtualizacaoMonetariaItemDTO>> searchItensById(
            @PathVariable("id") Long id,
            @RequestParam(name = "agrupadoPorDebito", required = false, defaultValue = "true") Boolean agrupadoPorDebito,
            FiltroItensAtualizacaoMonetariaDTO params,
            Pageable pageable
    ) {
        return ResponseEntity.ok(atualizacaoMonetariaService.searchItensById(id, params, agrupadoPorDebito, pageable));
    }

    @GetMapping("/{id}/totalizadores")
    public ResponseEntity<TotalizadorAtualizacaoMonetariaDTO> getTotalizadorAtualizacaoMonetaria(@PathVariable("id") Long id, FiltroItensAtualizacaoMonetariaDTO filtros) {
        // Totals use the same query-parameter filter as the item listing, but take no grouping
        // flag and no paging.
        return ResponseEntity.ok(atualizacaoMonetariaService.getTotalizadorAtualizacaoMonetaria(id, filtros));
    }
}
