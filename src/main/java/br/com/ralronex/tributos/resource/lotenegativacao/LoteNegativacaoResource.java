/*
 * Drives the negativation lot lifecycle over HTTP. Each state-changing endpoint calls
 * LoteNegativacaoService first and only then starts a Spring Batch job with the id of the lot the
 * service returned, so a failing service call starts no job. Simulation and generation each use
 * their own job starter. Registration and exclusion share IntegracaoNegativacaoJobStarter and
 * differ only in the TipoIntegracaoNegativacao passed. Read endpoints page through lots, their
 * items and the debits of one item.
 */
package br.com.ralronex.tributos.resource.lotenegativacao;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacao;
import br.com.ralronex.tributos.dto.lotenegativacao.DebitosItemLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.GeracaoLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.ItensLoteNegativacaoDTO;
import br.com.ralronex.tributos.dto.lotenegativacao.LoteNegativacaoResumoDTO;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao;
import br.com.ralronex.tributos.service.batch.lotenegativacao.GeracaoNegativacaoJobStarter;
import br.com.ralronex.tributos.service.batch.lotenegativacao.IntegracaoNegativacaoJobStarter;
import br.com.ralronex.tributos.service.batch.lotenegativacao.SimulacaoLoteNegativacaoJobStarter;
import br.com.ralronex.tributos.service.lotenegativacao.LoteNegativacaoService;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/lotes-negativacao")
@AllArgsConstructor
public class LoteNegativacaoResource {

    private final LoteNegativacaoService loteNegativacaoService;
    private final SimulacaoLoteNegativacaoJobStarter simulacaoLoteNegativacaoJobStarter;
    private final GeracaoNegativacaoJobStarter geracaoNegativacaoJobStarter;
    /**
     * Shared by registrarNegativacao and excluirRegistroNegativacao; the integration type argument
     * selects inclusion or exclusion.
     */
    private final IntegracaoNegativacaoJobStarter integracaoNegativacaoJobStarter;

    @PostMapping("/gerar-simulacao")
    public ResponseEntity<Void> gerarSimulacao(@RequestBody @Valid GeracaoLoteNegativacaoDTO geracaoLoteNegativacaoDTO)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JsonProcessingException, JobRestartException {

        // Only the new lot's id is kept from the service result, and the job also receives the
        // request DTO itself. The job therefore gets the client's data exactly as sent, together
        // with the lot id.
        Long idLote = loteNegativacaoService.gerarLoteSimulacao(geracaoLoteNegativacaoDTO).getId();
        simulacaoLoteNegativacaoJobStarter.startJob(idLote, geracaoLoteNegativacaoDTO);
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    /**
     * Behaves the same as /{id}, because Spring adds the leading slash. Returns 204 once the
     * service finishes without throwing.
     */
    @DeleteMapping("{id}")
    public ResponseEntity<Void> excluirLote(@PathVariable Long id) {

        loteNegativacaoService.excluirLote(id);
        return ResponseEntity.noContent().build();
    }

    @PostMapping("{id}/gerar-negativacoes")
    public ResponseEntity<Void> gerarNegativacao(@PathVariable Long id)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {

        LoteNegativacao loteNegativacao = loteNegativacaoService.gerarNegativacoes(id);
        // The lot returned by the service must carry a convenio, since its id is read here and
        // passed to the job along with the lot id.
        geracaoNegativacaoJobStarter.startJob(loteNegativacao.getId(), loteNegativacao.getConvenioNegativacao().getId());
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @PostMapping("{id}/registrar-negativacoes")
    public ResponseEntity<Void> registrarNegativacao(@PathVariable Long id)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {

        LoteNegativacao loteNegativacao = loteNegativacaoService.registrarNegativacao(id);
        // INCLUSAO is the value that tells the shared integration job which operation to run for
        // this lot.
        integracaoNegativacaoJobStarter.startJob(loteNegativacao.getId(), TipoIntegracaoNegativacao.INCLUSAO);
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @PostMapping("{id}/excluir-negativacoes")
    public ResponseEntity<Void> excluirRegistroNegativacao(@PathVariable Long id)
            throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JobRestartException {

        LoteNegativacao loteNegativacao = loteNegativacaoService.excluirRegistroNegativacao(id);
        // Uses the same job starter as registrarNegativacao but passes EXCLUSAO, and still answers
        // 201.
        integracaoNegativacaoJobStarter.startJob(loteNegativacao.getId(), TipoIntegracaoNegativacao.EXCLUSAO);
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @GetMapping
    public ResponseEntity<Page<LoteNegativacaoResumoDTO>> findAll(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        // search is null when the parameter is absent, and Pageable is built from the page, size
        // and sort query parameters.
        return ResponseEntity.ok(loteNegativacaoService.findAll(search, pageable));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<LoteNegativacaoResumoDTO> findResumoById(@PathVariable Long id) {
        return ResponseEntity.ok(loteNegativacaoService.findResumoById(id));
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<ItensLoteNegativacaoDTO>> findItensByLoteId(@PathVariable Long id,
            @RequestParam(required = false, defaultValue = "") String search,
            Pageable pageable) {
        // Here search defaults to an empty string, unlike in findAll, so the service never
        // receives null.
        return ResponseEntity.ok(loteNegativacaoService.findItensByLoteId(id, search, pageable));
    }

    @GetMapping("/item/{id}/debitos")
    public ResponseEntity<Page<DebitosItemLoteNegativacaoDTO>> findDebitosByLoteItemId(@PathVariable Long id,
            Pageable pageable) {
        // The path id is an item id, not a lot id, and that item's debits are paged with the
        // request's Pageable.
        return ResponseEntity.ok(loteNegativacaoService.findDebitosByLoteItemId(id, pageable));
    }

    @GetMapping("/situacoes")
    public ResponseEntity<List<EnumValue<SituacaoLoteNegativacao, String>>> findSituacaoLoteNegativacao() {
        // Returns the enum's static ENUM_VALUES list for lookups with no service call.
        return ResponseEntity.ok(SituacaoLoteNegativacao.ENUM_VALUES.getListValues());
    }
}
