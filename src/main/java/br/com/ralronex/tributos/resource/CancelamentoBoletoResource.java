/*
 * Provides the REST endpoints for bulk boleto cancellation: starting it from a list of ids or from
 * a filter, listing and inspecting cancellations and their items, reprocessing failed items, and
 * polling job progress. The start and batch-reprocess endpoints hand a service call to
 * executarJob. executarJob runs the call right away and turns the returned Spring Batch
 * JobExecution into a 202 body holding executionId and idCancelamento. Reprocessing depends on the
 * cancellation's origin: origins in ORIGENS_PROCESSADAS_EM_LOTE rerun as a batch job, and every
 * other origin goes to the async service. Failures are logged, then rethrown as validation errors
 * or wrapped as 500.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CancelamentoBoleto;
import br.com.ralronex.tributos.domain.CancelamentoBoletoItem;
import br.com.ralronex.tributos.domain.OrigemCancelamentoBoleto;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.cancelamentoboleto.CancelamentoBoletoItemDTO;
import br.com.ralronex.tributos.dto.cancelamentoboleto.CancelamentoBoletoResponseDTO;
import br.com.ralronex.tributos.notification.dto.CancelamentoBoletoEmLoteProgressDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CancelamentoBoletoAsyncService;
import br.com.ralronex.tributos.service.CancelamentoBoletoEmLoteProgressSnapshotService;
import br.com.ralronex.tributos.service.CancelamentoBoletoItemService;
import br.com.ralronex.tributos.service.CancelamentoBoletoService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobExecution;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@Slf4j
@RequestMapping("/api/cancelamento-boleto")
@RequiredArgsConstructor
public class CancelamentoBoletoResource {

    /**
     * Origins whose failed items are reprocessed through the batch job and answered with an
     * executionId. Any origin outside this set is reprocessed by CancelamentoBoletoAsyncService
     * and gets no id back.
     */
    private static final Set<OrigemCancelamentoBoleto> ORIGENS_PROCESSADAS_EM_LOTE = Set.of(
        OrigemCancelamentoBoleto.TELA_CANCELAMENTO,
        OrigemCancelamentoBoleto.BAIXA_PAGAMENTO
    );

    private final CancelamentoBoletoService cancelamentoBloquetoService;
    private final CancelamentoBoletoItemService cancelamentoBoletoItemService;
    private final CancelamentoBoletoAsyncService cancelamentoBoletoAsyncService;
    private final CancelamentoBoletoEmLoteProgressSnapshotService progressSnapshotService;


    @PostMapping
    public ResponseEntity<Map<String, Long>> cancelamentoBoleto(@RequestBody List<Long> idBoletos) {
        // The user is resolved once, before the call is built, and the lambda captures it.
        // executarJob invokes that lambda synchronously on the same request.
        final UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        return executarJob(
            () -> cancelamentoBloquetoService.iniciarCancelamentoLotePorIds(idBoletos, user),
            "Erro ao iniciar o cancelamento de boletos em lote");
    }

    @PostMapping("/filtro")
    public ResponseEntity<Map<String, Long>> cancelamentoBoletoPorFiltro(@RequestBody FiltroBoletoDTO filtro) {
        final UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        return executarJob(
            () -> cancelamentoBloquetoService.iniciarCancelamentoLotePorFiltro(filtro, user),
            "Erro ao iniciar o cancelamento de boletos em lote por filtro");
    }

    @GetMapping
    public ResponseEntity<Page<CancelamentoBoletoResponseDTO>> findAll(@RequestParam(value = "search", required = false) String search,
                                                                       Pageable pageable) {
        final Page<CancelamentoBoleto> cancelamentoBoleto = this.cancelamentoBloquetoService.findByRsql(search, pageable);
        // countItens is called once for every row of the page, so the number of calls grows with
        // the page size.
        return ResponseEntity.ok(cancelamentoBoleto.map(c -> CancelamentoBoletoResponseDTO.fromEntity(c, cancelamentoBloquetoService.countItens(c.getId()))));
    }

    @GetMapping("/{id}")
    public ResponseEntity<CancelamentoBoletoResponseDTO> findById(@PathVariable("id") Long id) {
        final CancelamentoBoleto cancelamentoBoleto = this.cancelamentoBloquetoService.findById(id)
            .orElseThrow(() -> new EloValidationException(String.format("Cancelamento de boleto com id %s não encontrado", id)));
        CancelamentoBoletoResponseDTO dto = CancelamentoBoletoResponseDTO.fromEntity(cancelamentoBoleto, cancelamentoBloquetoService.countItens(id));
        dto.setItensParaReprocessar(cancelamentoBloquetoService.countItensParaReprocessar(id));
        // executionIdAtivo is null when no active execution is found, so a client can tell whether
        // a job is running before it polls progress.
        dto.setExecutionIdAtivo(cancelamentoBloquetoService.findExecutionIdAtiva(id).orElse(null));
        return ResponseEntity.ok(dto);
    }

    @GetMapping("/{id}/itens")
    public ResponseEntity<Page<CancelamentoBoletoItemDTO>> findItens(@PathVariable("id") Long id,
                                                                     @RequestParam(value = "search", required = false) String search,
                                                                     Pageable pageable) {
        Page<CancelamentoBoletoItem> itens = cancelamentoBoletoItemService.findItens(id, search, pageable);
        return ResponseEntity.ok(itens.map(CancelamentoBoletoItemDTO::fromEntity));
    }

    @PutMapping("/reprocessar/{id}")
    public ResponseEntity<Map<String, Long>> reprocessarBoletosComErro(@PathVariable("id") Long id) {
        final CancelamentoBoleto cancelamentoBoleto = this.cancelamentoBloquetoService.findById(id)
            .orElseThrow(() -> new EloValidationException(String.format("Cancelamento de boleto com id %s não encontrado", id)));
        // Only origins outside the batch set reach this branch. For them, reprocessing is fired
        // through the async service with the current user.
        if (!ORIGENS_PROCESSADAS_EM_LOTE.contains(cancelamentoBoleto.getOrigem())) {
            UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
            cancelamentoBoletoAsyncService.reprocessarBoletosComErro(id, user);
            // The 202 has an empty body here, so there is no executionId to pass to the progress
            // endpoint.
            return ResponseEntity.accepted().build();
        }
        return executarJob(
            () -> cancelamentoBloquetoService.reprocessarCancelamentoLote(id),
            "Erro ao reprocessar o cancelamento de boletos em lote");
    }

    @GetMapping("/progresso/{executionId}")
    public ResponseEntity<CancelamentoBoletoEmLoteProgressDTO> getProgressoCancelamentoEmLote(@PathVariable Long executionId) {
        // Returns 204 when no snapshot exists for the execution id. Otherwise it returns 200 with
        // the stored progress.
        return progressSnapshotService.findByExecutionId(executionId)
            .map(ResponseEntity::ok)
            .orElseGet(() -> ResponseEntity.noContent().build());
    }

    /**
     * Shared by every job-starting endpoint. It calls the supplied service method, and both the
     * call and the response mapping run inside the try, so a failure in either is caught.
     */
    private ResponseEntity<Map<String, Long>> executarJob(Callable<JobExecution> chamada, String mensagemErro) {
        try {
            JobExecution jobExecution = chamada.call();
            return ResponseEntity.accepted().body(toExecutionResponse(jobExecution));
        } catch (EloValidationException e) {
            log.error(mensagemErro, e);
            throw e;
        } catch (Exception e) {
            log.error(mensagemErro, e);
            // Any other failure becomes a 500 whose reason is the caller's message plus the cause.
            // For example, "Erro ao reprocessar o cancelamento de boletos em lote: " is followed
            // by e.getMessage().
            throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, mensagemErro + ": " + e.getMessage());
        }
    }

    private Map<String, Long> toExecutionResponse(JobExecution jobExecution) {
        // Map.of rejects null values, so the job must carry an idCancelamento parameter. If
        // getLong yields null, the NullPointerException is caught in executarJob and answered as a
        // 500.
        return Map.of(
            "executionId", jobExecution.getId(),
            "idCancelamento", jobExecution.getJobParameters().getLong("idCancelamento")
        );
    }

}
